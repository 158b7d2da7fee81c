/*
 * Describes one progression phase: the inclusive range of broken-block counts it covers, weighted
 * block and mob lists to draw from, spawn intervals and an optional loot table. Loaded phases are
 * matched against a player's count through containsBlockCount.
 */
package com.zenreria.phase;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public class Phase {

    private final String id;
    private final int startBlock;
    private final int endBlock; // -1 = infinity
    private final List<WeightedBlock> blocks;
    private final List<WeightedMob> mobs;
    /**
     * Interval between mob spawns, counted in broken blocks.
     */
    private final int mobSpawnInterval;
    /**
     * Interval for chest spawns; the loader stores 0 when the key is absent.
     */
    private final int chestSpawnInterval;
    /**
     * Null when the phase file has no loot_table key.
     */
    private final Identifier lootTable;

    public Phase(String id, int startBlock, int endBlock,
                 List<WeightedBlock> blocks, List<WeightedMob> mobs,
                 int mobSpawnInterval, int chestSpawnInterval, Identifier lootTable) {
        this.id = id;
        this.startBlock = startBlock;
        this.endBlock = endBlock;
        this.blocks = blocks;
        this.mobs = mobs;
        this.mobSpawnInterval = mobSpawnInterval;
        this.chestSpawnInterval = chestSpawnInterval;
        this.lootTable = lootTable;
    }

    public String getId() { return id; }
    public int getStartBlock() { return startBlock; }
    public int getEndBlock() { return endBlock; }
    public List<WeightedBlock> getBlocks() { return blocks; }
    public List<WeightedMob> getMobs() { return mobs; }
    public int getMobSpawnInterval() { return mobSpawnInterval; }
    public int getChestSpawnInterval() { return chestSpawnInterval; }
    public Identifier getLootTable() { return lootTable; }

    /**
     * Both bounds are inclusive. For start 100 and end 199, counts 100 and 199 match and 200 does
     * not. With endBlock -1 there is no upper bound, so 5000 matches a phase that starts at 100.
     */
    public boolean containsBlockCount(int blocksBroken) {
        if (endBlock == -1) return blocksBroken >= startBlock;
        return blocksBroken >= startBlock && blocksBroken <= endBlock;
    }

    /**
     * Weights are relative. A block of weight 3 beside one of weight 1 is picked three times as
     * often.
     */
    public record WeightedBlock(Block block, int weight) {}
    public record WeightedMob(EntityType<?> entityType, int weight) {}
}
