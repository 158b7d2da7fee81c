// Stand-in for Minecraft's SoundEvent (not the game): a sound named by its id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
    private final Identifier location;

    SoundEvent(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }
}
