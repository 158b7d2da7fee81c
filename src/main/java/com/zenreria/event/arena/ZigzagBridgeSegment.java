package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Zigzag bridge section: 20 blocks long. Bridge segments zigzagging side to side.
 */
public class ZigzagBridgeSegment extends RaceSegment {

    public ZigzagBridgeSegment() {
        super("Zigzag Bridge", 1, 20);
    }

    /**
     * Lays a one-block-wide path at height oy, kept within columns ox+1..ox+9.
     */
    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();

        BlockState path = Blocks.STONE_BRICKS.defaultBlockState();

        int x = ox + CourseGenerator.WIDTH / 2; // start in center
        int z = oz;
        // Only the first turn has a random direction, and later turns alternate.
        boolean movingRight = random.nextBoolean();

        // Keep the bridge within the track walls
        int minX = ox + 1;
        int maxX = ox + CourseGenerator.WIDTH - 2;

        while (z < oz + length) {
            // Straight section: 3-4 blocks
            int straightLen = 3 + random.nextInt(2);
            for (int i = 0; i < straightLen && z < oz + length; i++) {
                setBlock(world, x, oy, z, path);
                z++;
            }

            // This ensures the turn below lands on a row inside the segment.
            if (z >= oz + length) break;

            // Turn section: 3-5 blocks moving to one side
            int turnLen = 3 + random.nextInt(3);
            // Every turn step shares the current row z, so a turn is a sideways run of 3 to 5
            // blocks in one row, cut short at the edge columns. The row starts in the straight's
            // column, so each row joins the next along a side, never only at a corner.
            int dir = movingRight ? 1 : -1;
            setBlock(world, x, oy, z, path);
            for (int i = 0; i < turnLen; i++) {
                int newX = x + dir;
                if (newX < minX || newX > maxX) break; // don't go off-track on either side
                x = newX;
                setBlock(world, x, oy, z, path);
            }

            movingRight = !movingRight;
        }

        // On the path's last block, where the final straight ends
        return List.of(new BlockPos(x, oy + 1, z - 1));
    }
}
