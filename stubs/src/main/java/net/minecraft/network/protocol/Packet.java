// Stand-in for Minecraft's Packet (not the game): marker for what the server hands to a player's connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
