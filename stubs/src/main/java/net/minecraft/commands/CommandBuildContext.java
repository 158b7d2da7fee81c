// Stand-in for Minecraft's CommandBuildContext (not the game): a type only, handed to command registration.
package net.minecraft.commands;

public final class CommandBuildContext {
    public CommandBuildContext() {
    }
}
