// Stand-in for Minecraft's ClientboundBossEventPacket (not the game): adds, updates or removes one boss bar.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/** Every operation carries the bar's current name, progress, colour and overlay. */
public record ClientboundBossEventPacket(Operation operation, UUID id, Component name, float progress,
        BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) implements Packet<ClientGamePacketListener> {

    public enum Operation {
        ADD,
        UPDATE,
        REMOVE
    }
}
