// Stand-in for Minecraft's PackType (not the game): only server data packs exist in the stand-in.
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA
}
