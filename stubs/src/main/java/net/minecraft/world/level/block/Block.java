// Stand-in for Minecraft's Block (not the game): a block kind with its shape, tool rules, drop and item; the instances live in Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;
import java.util.Map;

public class Block implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;

    /** The Blocks.* flag bits this block was made with. */
    final int flags;
    /** The item dropped instead of the block's own item, or null. */
    private final Identifier drop;
    private final BlockState defaultState;
    /** The block's item, set by Blocks when it registers one. */
    Item item;

    Block(VoxelShape shape, int flags, Identifier drop) {
        this(shape, flags, drop, Map.of());
    }

    Block(VoxelShape shape, int flags, Identifier drop, Map<Property<?>, Comparable<?>> defaultValues) {
        this.flags = flags;
        this.drop = drop;
        FluidState fluid = (flags & Blocks.WATER_FLUID) != 0 ? FluidState.WATER
                : (flags & Blocks.LAVA_FLUID) != 0 ? FluidState.LAVA
                : FluidState.EMPTY;
        this.defaultState = new BlockState(this, defaultValues, shape, fluid,
                (flags & Blocks.IS_AIR) != 0, (flags & Blocks.TOOL) != 0);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * One stack of what the block drops: its own item, or another item for a few blocks (grass block
     * gives dirt, stone gives cobblestone, ores give their raw item or gem). Empty for air, fluids,
     * blocks without an item and blocks that drop nothing (leaves, glass, ice).
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity breaker, ItemStack tool) {
        Block block = state.getBlock();
        if ((block.flags & Blocks.NO_DROP) != 0) {
            return List.of();
        }
        Item dropped = block.drop != null ? BuiltInRegistries.ITEM.getValue(block.drop) : block.asItem();
        if (dropped == Items.AIR) {
            return List.of();
        }
        return List.of(new ItemStack(dropped, 1));
    }

    /** The block's item, or Items.AIR when it has none. */
    @Override
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    public boolean hasBlockEntity() {
        return (flags & Blocks.CONTAINER) != 0;
    }

    /** A new block entity for this block at pos (chests and barrels), or null. */
    public BlockEntity newBlockEntity(BlockPos pos) {
        return hasBlockEntity() ? new RandomizableContainerBlockEntity(pos) : null;
    }
}
