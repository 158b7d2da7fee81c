/*
 * Builds a 22-row water slide that advances in +z from origin. It does this twice: a soul-sand
 * bubble column lifts players to a covered, glass-walled water channel at topY, and the channel
 * ends in open water that falls back to a stone path with shallow water at oy+1. The two runs use
 * the same blocks, but the first channel is six rows long and the second is four. Plain stone rows
 * fill the rest of the segment up to length, and the single returned position lies on the ground
 * stretch between the two runs.
 */
package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Water slide section: 22 blocks long. Channels with flowing water, elevated + drop + elevated again.
 */
public class WaterSlideSegment extends RaceSegment {

    private static final int ELEVATED_HEIGHT = 5;
    private static final int CHANNEL_WIDTH = 3;

    public WaterSlideSegment() {
        super("Water Slide", 1, 22);
    }

    @Override
    public List<BlockPos> build(ServerLevel world, BlockPos origin, Random random) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();

        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState soulSand = Blocks.SOUL_SAND.defaultBlockState();
        BlockState glass = Blocks.GLASS.defaultBlockState();

        // Channel is 3 wide, centered in track
        int centerX = ox + CourseGenerator.WIDTH / 2;
        // WIDTH / 2 is 5, so the channel spans ox+4..ox+6, with rails at ox+3 and ox+7 inside the
        // path ox+2..ox+8.
        int chanLeft = centerX - CHANNEL_WIDTH / 2;
        int chanRight = chanLeft + CHANNEL_WIDTH - 1;
        int pathLeft = ox + 2;
        int pathRight = ox + CourseGenerator.WIDTH - 1 - 2;

        // With ELEVATED_HEIGHT 5, the water surface is at oy+5, the channel floor at oy+4 and the
        // cover at oy+6.
        int topY = oy + ELEVATED_HEIGHT;

        // === Ground level approach: 2 blocks ===
        int z = oz;
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 1, stone);
        z += 2;

        // === Launch bubble (1 block) ===
        fillBlock(world, chanLeft - 1, oy, z, chanLeft - 1, topY + 1, z, stone);
        fillBlock(world, chanRight + 1, oy, z, chanRight + 1, topY + 1, z, stone);
        // The back row sits at z-1 (oz+1) and spans only topY and topY+1. With the side pillars,
        // it closes the top of the lift column on three sides and leaves the front open to the
        // channel.
        fillBlock(world, chanLeft, topY, z - 1, chanRight, topY + 1, z - 1, stone);
        fillBlock(world, chanLeft, oy, z, chanRight, oy, z, soulSand);
        // Water stacked on soul sand from oy+1 up to topY forms an upward bubble column that
        // carries a player to channel level.
        for (int y = oy + 1; y <= topY; y++) {
            fillBlock(world, chanLeft, y, z, chanRight, y, z, water);
        }
        z++;

        // === Elevated channel section 1: 6 blocks ===
        int elevLen1 = 6;
        // Rows oz+3 to oz+8. The stone floor at topY-1 holds the water up, and each side gets
        // stone at floor level with glass above it.
        for (int i = 0; i < elevLen1; i++) {
            // Channel floor (solid)
            fillBlock(world, chanLeft, topY - 1, z, chanRight, topY - 1, z, stone);
            // Channel side walls
            setBlock(world, chanLeft - 1, topY - 1, z, stone);
            setBlock(world, chanLeft - 1, topY, z, glass);
            setBlock(world, chanRight + 1, topY - 1, z, stone);
            setBlock(world, chanRight + 1, topY, z, glass);
            // Water surface
            fillBlock(world, chanLeft, topY, z, chanRight, topY, z, water);
            z++;
        }
        // Cover the channel
        fillBlock(world, chanLeft - 1, topY + 1, z - elevLen1, chanRight + 1, topY + 1, z - 1, stone);

        // === Drop section ===
        fillBlock(world, chanLeft, topY, z, chanRight, topY, z, water);
        // Row oz+9 has water at topY with no channel floor under it, so the water falls. The
        // landing rows oz+9 and oz+10 get path stone with water over the channel columns at oy+1.
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 1, stone);
        fillBlock(world, chanLeft, oy + 1, z, chanRight, oy + 1, z + 1, water);
        z += 2;

        // === Ground level section 2: 2 blocks ===
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 1, stone);
        // These are ground rows oz+11 and oz+12. The return point is centerX at oy+1 in row oz+11,
        // which is bubble2Z-2.
        z += 2;

        // === Elevated section 2: 4 blocks ===
        int bubble2Z = z;
        // The second lift is at bubble2Z = oz+13. Its back row at oz+12 covers the top of the
        // second ground row.
        fillBlock(world, chanLeft - 1, oy, bubble2Z, chanLeft - 1, topY + 1, bubble2Z, stone);
        fillBlock(world, chanRight + 1, oy, bubble2Z, chanRight + 1, topY + 1, bubble2Z, stone);
        fillBlock(world, chanLeft, topY, bubble2Z - 1, chanRight, topY + 1, bubble2Z - 1, stone);
        fillBlock(world, chanLeft, oy, bubble2Z, chanRight, oy, bubble2Z, soulSand);
        for (int y = oy + 1; y <= topY; y++) {
            fillBlock(world, chanLeft, y, bubble2Z, chanRight, y, bubble2Z, water);
        }
        z++;

        int elevLen2 = 4;
        // Rows oz+14 to oz+17 form the second, four-row channel.
        for (int i = 0; i < elevLen2; i++) {
            fillBlock(world, chanLeft, topY - 1, z, chanRight, topY - 1, z, stone);
            setBlock(world, chanLeft - 1, topY - 1, z, stone);
            setBlock(world, chanLeft - 1, topY, z, glass);
            setBlock(world, chanRight + 1, topY - 1, z, stone);
            setBlock(world, chanRight + 1, topY, z, glass);
            fillBlock(world, chanLeft, topY, z, chanRight, topY, z, water);
            z++;
        }
        fillBlock(world, chanLeft - 1, topY + 1, z - elevLen2, chanRight + 1, topY + 1, z - 1, stone);

        // Drop
        fillBlock(world, chanLeft, topY, z, chanRight, topY, z, water);
        fillBlock(world, pathLeft, oy, z, pathRight, oy, z + 1, stone);
        fillBlock(world, chanLeft, oy + 1, z, chanRight, oy + 1, z + 1, water);
        z += 2;

        // Final ground (fill remaining)
        if (z < oz + length) {
            // z is oz+20 here, so rows oz+20 and oz+21 finish the 22-row segment.
            fillBlock(world, pathLeft, oy, z, pathRight, oy, oz + length - 1, stone);
        }

        // Point at the start of ground level section 2
        return List.of(new BlockPos(centerX, oy + 1, bubble2Z - 2));
    }
}
