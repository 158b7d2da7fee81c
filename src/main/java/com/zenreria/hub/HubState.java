/*
 * Persists, per world, whether the hub has been built and where its center is, through the game's
 * saved-data storage under the id oneblock:hub_state. get returns the stored instance, or, when
 * none exists yet, one made by the no-argument constructor, which takes its center from config.
 * CODEC reads and writes both fields when the data is loaded and saved. Both mutators call
 * setDirty, so their changes are written on the next save.
 */
package com.zenreria.hub;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zenreria.config.OneBlockConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class HubState extends SavedData {
    private boolean generated;
    private BlockPos centerPos;

    /** Hub center as set in config, at the hub's surface height. */
    public static BlockPos configuredCenter() {
        OneBlockConfig.Hub hub = OneBlockConfig.get().hub;
        return new BlockPos(hub.centerX, HubGenerator.SURFACE_Y, hub.centerZ);
    }

    /**
     * Both fields are required when decoding, and they are passed to the two-argument constructor
     * in declaration order.
     */
    public static final Codec<HubState> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.BOOL.fieldOf("generated").forGetter(s -> s.generated),
                    BlockPos.CODEC.fieldOf("center_pos").forGetter(s -> s.centerPos)
            ).apply(instance, HubState::new)
    );

    public static final SavedDataType<HubState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("oneblock", "hub_state"),
            HubState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    /**
     * The center is copied from config when the data is first created, so later config edits do
     * not move a center that is already stored.
     */
    public HubState() {
        this.generated = false;
        this.centerPos = configuredCenter();
    }

    public HubState(boolean generated, BlockPos centerPos) {
        this.generated = generated;
        this.centerPos = centerPos;
    }

    public static HubState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isGenerated() { return generated; }
    public void markGenerated() { this.generated = true; setDirty(); }
    public BlockPos getCenterPos() { return centerPos; }
    public void setCenterPos(BlockPos pos) { this.centerPos = pos; setDirty(); }
}
