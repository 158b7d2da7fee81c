// Stand-in for Minecraft's BlockState (not the game): a block plus its property values, with value equality; made by Block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Holds a block and its property values; the shape, fluid and flags are fixed when the state is
 * made, and each state setValue derives inherits them unchanged.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final VoxelShape collisionShape;
    private final FluidState fluidState;
    private final boolean air;
    private final boolean requiresCorrectToolForDrops;

    /** Made by Block for its default state; the other states come from setValue. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values, VoxelShape collisionShape,
                      FluidState fluidState, boolean air, boolean requiresCorrectToolForDrops) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.collisionShape = collisionShape;
        this.fluidState = fluidState;
        this.air = air;
        this.requiresCorrectToolForDrops = requiresCorrectToolForDrops;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    /** The same shape whatever the level and position (the stand-in ignores facing). */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return collisionShape;
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    public boolean requiresCorrectToolForDrops() {
        return requiresCorrectToolForDrops;
    }

    /** Experience orbs and the like: nothing in the stand-in. */
    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        // Only the value's class is checked here; the game also rejects a value outside the
        // property's allowed set.
        if (!property.getValueClass().isInstance(value)) {
            throw new IllegalArgumentException("Bad value " + value + " for property " + property);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Each call makes a new instance, so equal states need not be ==, unlike the game, which
        // hands back a shared precomputed state.
        return new BlockState(block, changed, collisionShape, fluidState, air, requiresCorrectToolForDrops);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    /** "minecraft:stone", or "minecraft:stone_brick_stairs[facing=south]". */
    @Override
    public String toString() {
        // Gives the bare registry id, where the game writes Block{id} before the brackets.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) {
            return id;
        }
        StringJoiner joiner = new StringJoiner(",", id + "[", "]");
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            joiner.add(entry.getKey().getName() + "=" + valueName(entry.getKey(), entry.getValue()));
        }
        return joiner.toString();
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName(property.getValueClass().cast(value));
    }
}
