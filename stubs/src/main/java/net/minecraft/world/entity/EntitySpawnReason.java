// Stand-in for Minecraft's EntitySpawnReason (not the game): why an entity was made.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    EVENT
}
