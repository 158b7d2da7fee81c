// Stand-in for Minecraft's FallingBlock (not the game): marks blocks that fall (sand, gravel, concrete powder, anvils); nothing falls in the stand-in.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FallingBlock extends Block {
    FallingBlock(VoxelShape shape, int flags, Identifier drop) {
        super(shape, flags, drop);
    }
}
