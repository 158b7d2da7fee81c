package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class IceSprintSegment extends RaceSegment {
    public IceSprintSegment() { super("Ice Sprint", 1, 18); }

    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX(), oy = origin.getY(), oz = origin.getZ();

        BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        BlockState blueIce = Blocks.BLUE_ICE.defaultBlockState();

        // Phase 1: Wide packed ice (running start, 3 blocks)
        int x1 = ox + 1, x2 = ox + CourseGenerator.WIDTH - 2;
        int z = oz;
        // Floor rows run from oz to oz+2 and oz+3 to oz+5 across x = ox+1 to ox+9, which is 9
        // wide.
        fillBlock(world, x1, oy, z, x2, oy, z + 2, ice); z += 3;

        // Phase 2: More wide packed ice, no gap
        fillBlock(world, x1, oy, z, x2, oy, z + 2, ice); z += 3;

        // Phase 3: Gap of 1 block, then blue ice
        z += 1; // 1 air block gap
        // Row oz+6 stays air, and blue ice fills oz+7 to oz+9.
        fillBlock(world, x1, oy, z, x2, oy, z + 2, blueIce); z += 3;

        // Phase 4: Gap of 1 block again, move to narrow ice
        z += 1;
        int nx1 = ox + 3, nx2 = nx1 + 4; // 5-block wide strip
        // Row oz+10 stays air. The narrow strip covers x = ox+3 to ox+7 at oz+11 to oz+13.
        fillBlock(world, nx1, oy, z, nx2, oy, z + 2, blueIce); z += 3;

        // Phase 5: Short gap, then packed ice to the end of the segment
        z += 1;
        // After the gap at oz+14, z is oz+15. With length 18 this leaves 3 rows, oz+15 to oz+17. A
        // length of 15 or less builds no final strip.
        int remaining = oz + length - z;
        if (remaining > 0) {
            fillBlock(world, x1, oy, z, x2, oy, z + remaining - 1, ice);
        }

        // This sits one block above the floor, two rows before the end, centred in the 9-wide
        // span. It is over ice only when length is at least 17.
        return List.of(new BlockPos(ox + 5, oy + 1, oz + length - 2));
    }
}
