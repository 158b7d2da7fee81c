// Stand-in for Minecraft's Blender (not the game): only the type, which the chunk generator's members name.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
