// Stand-in for Minecraft's StructureManager (not the game): only the type, which the chunk generator's members name.
package net.minecraft.world.level;

public class StructureManager {
}
