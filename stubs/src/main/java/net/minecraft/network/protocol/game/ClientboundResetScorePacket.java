// Stand-in for Minecraft's ClientboundResetScorePacket (not the game): removes an owner's score (every objective's if null).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundResetScorePacket(String owner, String objectiveName) implements Packet<ClientGamePacketListener> {
}
