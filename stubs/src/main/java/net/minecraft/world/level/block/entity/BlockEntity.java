// Stand-in for Minecraft's BlockEntity (not the game): extra data kept by the level for one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    private final BlockPos pos;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos.immutable();
    }
}
