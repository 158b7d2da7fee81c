// Stand-in for Minecraft's DisplaySlot (not the game): the places a client can show an objective.
package net.minecraft.world.scores;

public enum DisplaySlot {
    SIDEBAR
}
