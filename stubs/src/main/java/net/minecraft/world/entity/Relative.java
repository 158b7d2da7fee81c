// Stand-in for Minecraft's Relative (not the game): which teleport arguments are offsets rather than absolute.
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
