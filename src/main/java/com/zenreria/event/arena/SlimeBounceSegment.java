/*
 * Builds a 25-row stretch of race course that advances in +z from origin: a stone-brick approach,
 * two slime-floored pits with a four-row bridge between them, and an exit filled out to the
 * segment's length. A running z counter places each part right after the previous one, so changing
 * a part's length moves everything after it. The returned list holds a single position above the
 * bridge.
 */
package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bouncing slime blocks section: 25 blocks long.
 */
public class SlimeBounceSegment extends RaceSegment {

    /**
     * The stone pit floor lies this many blocks below path level oy, with the slime layer one
     * above it at oy-3.
     */
    private static final int PIT_DEPTH = 4;
    private static final int PIT_LENGTH = 5;

    public SlimeBounceSegment() {
        super("Slime Bounce", 1, 25);
    }

    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();

        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState slime = Blocks.SLIME_BLOCK.defaultBlockState();
        BlockState glass = Blocks.GLASS.defaultBlockState();

        int pathLeft = ox + 2;
        // The path starts two columns in from each edge of the course width, and the pit walls go
        // on these two edge columns.
        int pathRight = ox + CourseGenerator.WIDTH - 1 - 2;
        int pitBottom = oy - PIT_DEPTH;

        // === Approach: 4 blocks of solid ground ===
        int z = oz;
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 3, stone);
        // Rows so far: approach oz..oz+3, then first pit oz+4..oz+8, bridge oz+9..oz+12 and second
        // pit oz+13..oz+17.
        z += 4;

        // === First slime pit ===
        // Pit walls (5 blocks long)
        fillBlock(world, pathLeft, pitBottom, z, pathLeft, oy, z + PIT_LENGTH - 1, stone);
        fillBlock(world, pathRight, pitBottom, z, pathRight, oy, z + PIT_LENGTH - 1, stone);
        fillBlock(world, pathLeft, pitBottom, z, pathRight, pitBottom, z + PIT_LENGTH - 1, stone);
        // Slime floor
        fillBlock(world, pathLeft + 1, pitBottom + 1, z, pathRight - 1, pitBottom + 1, z + PIT_LENGTH - 1, slime);
        // Glass windows on side walls at Y=pitBottom+2..oy-1
        fillBlock(world, pathLeft + 1, pitBottom + 2, z, pathLeft + 1, oy - 1, z, glass);
        // The windows go only in the pit's first row, one column inside each wall, from just above
        // the slime up to oy-1.
        fillBlock(world, pathRight - 1, pitBottom + 2, z, pathRight - 1, oy - 1, z, glass);

        // Bridge between pits
        z += PIT_LENGTH;
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 3, stone);
        z += 4;

        // === Second slime pit ===
        fillBlock(world, pathLeft, pitBottom, z, pathLeft, oy, z + PIT_LENGTH - 1, stone);
        fillBlock(world, pathRight, pitBottom, z, pathRight, oy, z + PIT_LENGTH - 1, stone);
        fillBlock(world, pathLeft, pitBottom, z, pathRight, pitBottom, z + PIT_LENGTH - 1, stone);
        fillBlock(world, pathLeft + 1, pitBottom + 1, z, pathRight - 1, pitBottom + 1, z + PIT_LENGTH - 1, slime);
        // Glass windows on side walls
        fillBlock(world, pathLeft + 1, pitBottom + 2, z, pathLeft + 1, oy - 1, z, glass);
        fillBlock(world, pathRight - 1, pitBottom + 2, z, pathRight - 1, oy - 1, z, glass);

        // Exit: fill remaining
        z += PIT_LENGTH;
        // The exit covers oz+18 to oz+24, the segment's last row. The return point is oz+4+5+1 =
        // oz+10, the second bridge row, one block above the path.
        fillBlock(world, pathLeft, oy, z, pathRight, oy, oz + length - 1, stone);

        // Point on the bridge between the two pits
        return List.of(new BlockPos(ox + 5, oy + 1, oz + 4 + PIT_LENGTH + 1));
    }
}
