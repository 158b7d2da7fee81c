package com.zenreria.event.arena;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One piece of an obstacle race course. A segment builds itself along +Z from its origin and
 * covers exactly {@code length} blocks of Z, so CourseGenerator can start the next one right after.
 */
public abstract class RaceSegment {

    protected final String name;
    /** Tier 1 is the easiest; RaceSegmentRegistry groups segments by it. */
    protected final int tier;
    protected final int length;

    protected RaceSegment(String name, int tier, int length) {
        this.name = name;
        this.tier = tier;
        this.length = length;
    }

    public int getLength() { return length; }
    public int getTier() { return tier; }

    /**
     * Builds the segment at origin and returns its checkpoint positions.
     */
    public abstract List<BlockPos> build(ServerLevel world, BlockPos origin, Random random);

    protected void setBlock(ServerLevel world, int x, int y, int z, BlockState state) {
        world.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /**
     * Fills the box between the two corners, both included.
     */
    protected void fillBlock(ServerLevel world, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    world.setBlock(pos.set(x, y, z), state, Block.UPDATE_CLIENTS);
                }
            }
        }
    }
}
