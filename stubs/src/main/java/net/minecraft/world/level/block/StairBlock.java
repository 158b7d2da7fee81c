// Stand-in for Minecraft's StairBlock (not the game): a block whose states carry a facing (NORTH by default).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.Map;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);

    StairBlock(VoxelShape shape, int flags, Identifier drop) {
        super(shape, flags, drop, Map.of(FACING, Direction.NORTH));
    }
}
