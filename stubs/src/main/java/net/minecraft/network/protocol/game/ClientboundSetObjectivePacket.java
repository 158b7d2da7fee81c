// Stand-in for Minecraft's ClientboundSetObjectivePacket (not the game): adds (0), removes (1) or changes (2) an objective.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public record ClientboundSetObjectivePacket(Objective objective, int method) implements Packet<ClientGamePacketListener> {
}
