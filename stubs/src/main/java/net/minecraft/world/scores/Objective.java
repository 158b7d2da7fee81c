// Stand-in for Minecraft's Objective (not the game): a named objective with the title a client shows for it.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public final class Objective {

    private final String name;
    private final Component displayName;

    Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
