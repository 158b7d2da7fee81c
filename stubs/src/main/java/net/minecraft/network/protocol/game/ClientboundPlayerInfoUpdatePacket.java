// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket (not the game): adds or renames one tab-list entry.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoUpdatePacket(UUID profileId, Component displayName)
        implements Packet<ClientGamePacketListener> {
}
