// Stand-in for Minecraft's ClickEvent (not the game): what clicking a piece of chat does; only "run a command".
package net.minecraft.network.chat;

public interface ClickEvent {

    /** Clicking runs this command line (with its leading "/") as the player. */
    record RunCommand(String command) implements ClickEvent {
    }
}
