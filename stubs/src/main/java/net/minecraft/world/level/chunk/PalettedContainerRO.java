// Stand-in for Minecraft's PalettedContainerRO (not the game): read access to a 4x4x4 grid of values.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);
}
