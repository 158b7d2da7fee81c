package com.zenreria.phase;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Chooses the block for a phase by weight, keeping only full cubes.
 */
public class PhasePool {

    /**
     * An empty block list gives dirt. At most 10 rolls are made; if none of them is a full block,
     * dirt is returned. A phase with only non-full blocks therefore always yields dirt.
     */
    public static BlockState pickBlock(Phase phase) {
        List<Phase.WeightedBlock> blocks = phase.getBlocks();
        if (blocks.isEmpty()) {
            return Blocks.DIRT.defaultBlockState(); // fallback
        }

        // Reroll if we get a non-full block, up to 10 times, then fall back to dirt
        int maxRetries = 10;
        BlockState picked;
        do {
            picked = rollWeighted(blocks);
            maxRetries--;
        } while (!isFullBlock(picked) && maxRetries > 0);

        if (!isFullBlock(picked)) {
            picked = Blocks.DIRT.defaultBlockState();
        }

        return picked;
    }

    private static boolean isFullBlock(BlockState state) {
        // A block is a full block if its collision shape fills the entire 1x1x1 space
        // This naturally excludes air (empty collision shape), signs, torches, etc.
        VoxelShape shape = state.getCollisionShape(null, BlockPos.ZERO);
        // The identity check is a shortcut; equals catches an equal shape held in a different
        // instance.
        return shape == Shapes.block() || shape.equals(Shapes.block());
    }

    /**
     * The summed weight must be positive, or nextInt throws. With weights 3 and 1, rolls 0-2 pick
     * the first block and roll 3 picks the second.
     */
    private static BlockState rollWeighted(List<Phase.WeightedBlock> blocks) {
        int totalWeight = 0;
        for (Phase.WeightedBlock e : blocks) {
            totalWeight += e.weight();
        }

        int roll = ThreadLocalRandom.current().nextInt(totalWeight);
        int cumulative = 0;
        for (Phase.WeightedBlock e : blocks) {
            cumulative += e.weight();
            if (roll < cumulative) {
                return e.block().defaultBlockState();
            }
        }

        // Not reached when every weight is positive.
        return blocks.getLast().block().defaultBlockState(); // fallback
    }
}
