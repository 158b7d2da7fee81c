package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Staggered stone brick platforms that shift randomly sideways.
 */
public class ParkourPlatformsSegment extends RaceSegment {

    public ParkourPlatformsSegment() {
        super("Parkour Platforms", 1, 20);
    }

    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX(), oy = origin.getY(), oz = origin.getZ();
        BlockState platform = Blocks.STONE_BRICKS.defaultBlockState();

        int centerX = ox + 5;
        int currentZ = oz;
        int lastX = centerX;
        int lastZ = currentZ;

        // Seven platforms, each 2 deep. The last one occupies z offsets 18–19 at minimum and 21–22
        // at most, depending on the gaps.
        for (int i = 0; i < 7; i++) {
            int platWidth = random.nextBoolean() ? 3 : 2; // 3 or 2 block wide platforms
            int platDepth = 2;
            int shiftX = random.nextInt(3) - 1; // -1, 0, or +1

            // Clamped so platforms stay within x offsets 1 to 9. For example, starting at centre 5
            // with width 3 and shift +1 gives x 5–7 and a new centre of 6.
            int platX = Math.max(ox + 1, Math.min(ox + CourseGenerator.WIDTH - platWidth - 1, lastX + shiftX - platWidth / 2));

            // Platform surface (single Y level for fair jumps)
            fillBlock(world, platX, oy, currentZ,
                    platX + platWidth - 1, oy, currentZ + platDepth - 1, platform);

            lastX = platX + platWidth / 2;
            lastZ = currentZ;

            // Gap between platforms (1-2 blocks of air)
            int gap = (i < 3) ? 1 : (random.nextBoolean() ? 1 : 2);
            currentZ += platDepth + gap;
        }

        // Checkpoint at the far end, on the last platform
        return List.of(new BlockPos(lastX, oy + 1, lastZ));
    }
}
