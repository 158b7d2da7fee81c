// Stand-in for Minecraft's Heightmap (not the game): only the Types type, which the chunk generator's members name.
package net.minecraft.world.level.levelgen;

public class Heightmap {

    public enum Types {
    }
}
