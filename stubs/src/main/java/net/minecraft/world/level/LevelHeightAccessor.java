// Stand-in for Minecraft's LevelHeightAccessor (not the game): the bottom of a level's height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();
}
