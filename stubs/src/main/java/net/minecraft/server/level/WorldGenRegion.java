// Stand-in for Minecraft's WorldGenRegion (not the game): only the type, which the chunk generator's members name.
package net.minecraft.server.level;

public class WorldGenRegion {
}
