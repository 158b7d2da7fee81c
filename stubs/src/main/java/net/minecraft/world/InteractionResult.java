// Stand-in for Minecraft's InteractionResult (not the game): what an interaction callback decided.
package net.minecraft.world;

/** PASS lets the next handler (and then the game) act; FAIL stops the interaction there. */
public enum InteractionResult {
    FAIL,
    PASS
}
