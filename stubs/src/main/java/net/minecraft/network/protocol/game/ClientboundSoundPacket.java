// Stand-in for Minecraft's ClientboundSoundPacket (not the game): a sound played at a position for this client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z,
        float volume, float pitch) implements Packet<ClientGamePacketListener> {
}
