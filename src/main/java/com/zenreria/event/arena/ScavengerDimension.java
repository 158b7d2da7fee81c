package com.zenreria.event.arena;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Provides access to the Scavenger dimension's ServerLevel and surface lookup.
 */
public class ScavengerDimension {

    public static final ResourceKey<Level> DIMENSION_KEY = ResourceKey.create(
        Registries.DIMENSION,
        Identifier.fromNamespaceAndPath("oneblock", "scavenger")
    );

    /**
     * Returns the Scavenger dimension's ServerLevel, or null if not loaded.
     */
    public static ServerLevel getLevel(MinecraftServer server) {
        return server.getLevel(DIMENSION_KEY);
    }

    /**
     * Scans downward from Y=320 to find the top solid surface block at the given X, Z.
     * Returns the Y position of the standable surface (one above the solid block).
     */
    public static int findSurfaceY(ServerLevel level, int x, int z) {
        // Checks y=320 down to y=-63; y=-64 itself is never read.
        for (int y = 320; y > -64; y--) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            // Any non-air block with no fluid counts as ground, so water, lava and waterlogged
            // blocks are passed over.
            if (!state.isAir() && state.getFluidState().isEmpty()) {
                // This is solid ground — surface is one block above
                return y + 1;
            }
        }
        // Fallback when no solid block was found
        return 70;
    }
}
