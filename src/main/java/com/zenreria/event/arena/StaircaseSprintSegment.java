package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Staircase sprint section: 15 blocks long. Climb a sweeping staircase up and back down.
 */
public class StaircaseSprintSegment extends RaceSegment {

    private static final int CLIMB_HEIGHT = 5;

    public StaircaseSprintSegment() {
        super("Staircase Sprint", 1, 15);
    }

    /**
     * Rows along z are flat oz..oz+1, climb oz+2..oz+6, landing oz+7..oz+9 and descent
     * oz+10..oz+14. That ends exactly at oz+15, so for length 15 nothing is left to fill.
     */
    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();

        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        // South-facing stairs rise toward +z, the direction of travel, and the north-facing ones
        // descend along it.
        BlockState stairUp = Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.SOUTH);
        BlockState stairDown = Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.NORTH);

        // Side walls reach 3 blocks above the top of the climb
        int wallHeight = CLIMB_HEIGHT + 3;
        int trackLeft = ox;
        int trackRight = ox + CourseGenerator.WIDTH - 1;
        int innerLeft = ox + 1;
        int innerRight = ox + CourseGenerator.WIDTH - 2;

        // Start on flat ground
        int z = oz;
        fillBlock(world, innerLeft, oy, z, innerRight, oy, z + 1, stone);
        z += 2;

        // === Climb up: 5 blocks of staircase rising upward ===
        for (int i = 0; i < CLIMB_HEIGHT; i++) {
            // Place stair block above ground
            for (int x = innerLeft; x <= innerRight; x++) {
                // Stair blocks go from oy+1 to oy+5. The stone below fills oy..oy+i, so each stair
                // sits on a solid column.
                setBlock(world, x, oy + i + 1, z, stairUp);
            }
            // Fill below stair with stone for support
            fillBlock(world, innerLeft, oy, z, innerRight, oy + i, z, stone);
            z++;
        }

        // Top landing (3 blocks)
        fillBlock(world, innerLeft, oy + CLIMB_HEIGHT, z, innerRight, oy + CLIMB_HEIGHT, z + 2, stone);
        // Fill underneath the landing
        fillBlock(world, innerLeft, oy, z, innerRight, oy + CLIMB_HEIGHT - 1, z + 2, stone);
        z += 3;

        // === Come down: 5 blocks of staircase descending ===
        for (int i = 0; i < CLIMB_HEIGHT; i++) {
            // y runs from oy+4 down to oy, so descending stairs sit at oy+5..oy+1. The first one
            // is level with the landing.
            int y = oy + CLIMB_HEIGHT - 1 - i;
            // Place stair block descending
            for (int x = innerLeft; x <= innerRight; x++) {
                setBlock(world, x, y + 1, z, stairDown);
            }
            // Fill below stair with stone for support
            fillBlock(world, innerLeft, oy, z, innerRight, y, z, stone);
            z++;
        }

        // Landing back at ground level (fill remaining)
        int remaining = (oz + length) - z;
        if (remaining > 0) {
            fillBlock(world, innerLeft, oy, z, innerRight, oy, z + remaining - 1, stone);
        }

        // Draw side walls
        for (int wz = oz; wz < oz + length; wz++) {
            // Walls at ox and ox+10 run the full length and are nine blocks high, from oy to oy+8.
            for (int wy = oy; wy <= oy + wallHeight; wy++) {
                setBlock(world, trackLeft, wy, wz, stone);
                setBlock(world, trackRight, wy, wz, stone);
            }
        }

        // This is the middle landing row oz+8, one block above the landing surface at oy+5.
        return List.of(new BlockPos(ox + 5, oy + CLIMB_HEIGHT + 1, oz + 2 + CLIMB_HEIGHT + 1));
    }
}
