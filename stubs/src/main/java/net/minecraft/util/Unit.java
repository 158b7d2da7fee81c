// Stand-in for Minecraft's Unit (not the game): a value carrying no data.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
