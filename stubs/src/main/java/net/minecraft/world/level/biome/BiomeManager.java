// Stand-in for Minecraft's BiomeManager (not the game): only the type, which the chunk generator's members name.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
