// Stand-in for Minecraft's DataFixTypes (not the game): only a tag on saved-data types; nothing is upgraded.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
