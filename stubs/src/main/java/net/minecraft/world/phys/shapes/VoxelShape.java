// Stand-in for Minecraft's VoxelShape (not the game): one axis-aligned box in block units (or nothing), with value equality.
package net.minecraft.world.phys.shapes;

import java.util.Arrays;

public final class VoxelShape {
    private final double[] bounds;

    VoxelShape(double... bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return bounds.length == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VoxelShape shape && Arrays.equals(shape.bounds, bounds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bounds);
    }

    @Override
    public String toString() {
        return isEmpty() ? "VoxelShape[empty]" : "VoxelShape" + Arrays.toString(bounds);
    }
}
