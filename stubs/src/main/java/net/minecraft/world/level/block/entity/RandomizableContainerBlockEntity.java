// Stand-in for Minecraft's RandomizableContainerBlockEntity (not the game): a chest or barrel that keeps the key of its loot table (never rolled).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class RandomizableContainerBlockEntity extends BlockEntity {
    private ResourceKey<LootTable> lootTable;

    public RandomizableContainerBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }
}
