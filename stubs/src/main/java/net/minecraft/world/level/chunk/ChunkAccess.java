// Stand-in for Minecraft's ChunkAccess (not the game): only the type, which the chunk generator's members name.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
