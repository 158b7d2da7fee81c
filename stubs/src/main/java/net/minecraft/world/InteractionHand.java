// Stand-in for Minecraft's InteractionHand (not the game): which hand a player acts with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
