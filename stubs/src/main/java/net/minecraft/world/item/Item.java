// Stand-in for Minecraft's Item (not the game): an item kind with its id, stack size and (for tools) the block tag it mines.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final int maxStackSize;
    private final TagKey<Block> mineable;

    public Item(Properties properties) {
        if (properties.id == null) {
            throw new NullPointerException("Item id not set");
        }
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
        this.mineable = properties.mineable;
    }

    /** True iff this is a tool whose mineable tag holds the block. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable);
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The item's id, e.g. "minecraft:stick". */
    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        boolean fireResistant;
        TagKey<Block> mineable;

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
