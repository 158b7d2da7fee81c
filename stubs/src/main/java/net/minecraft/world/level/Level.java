// Stand-in for Minecraft's Level (not the game): the base of ServerLevel; there is no client side.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter, LevelHeightAccessor {

    protected Level() {
    }

    /** Always false: only the server exists in the stand-in. */
    public boolean isClientSide() {
        return false;
    }
}
