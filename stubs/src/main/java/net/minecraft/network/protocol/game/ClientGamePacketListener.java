// Stand-in for Minecraft's ClientGamePacketListener (not the game): marker for packets a playing client receives.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
