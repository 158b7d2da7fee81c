// Stand-in for Minecraft's LevelLightEngine (not the game): there is no lighting; only carried by chunk packets.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
