// Stand-in for Minecraft's PalettedContainer (not the game): a 4x4x4 grid of values (a section's biomes) over a small palette.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final List<T> palette = new ArrayList<>();
    private final byte[] cells = new byte[64];

    /** Every cell starts as the given value. */
    public PalettedContainer(T value) {
        palette.add(value);
    }

    @Override
    public T get(int x, int y, int z) {
        return palette.get(cells[index(x, y, z)]);
    }

    /** x, y and z are 0..3. */
    public void set(int x, int y, int z, T value) {
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        cells[index(x, y, z)] = (byte) id;
    }

    private static int index(int x, int y, int z) {
        if ((x | y | z) < 0 || x > 3 || y > 3 || z > 3) {
            throw new IndexOutOfBoundsException("Cell " + x + " " + y + " " + z + " is outside 0..3");
        }
        return (y << 4) | (z << 2) | x;
    }
}
