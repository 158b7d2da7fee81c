// Stand-in for Minecraft's SoundEvents (not the game): the three sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = create("entity.player.levelup");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = create("entity.experience_orb.pickup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = create("ui.toast.challenge_complete");

    private SoundEvents() {
    }

    private static SoundEvent create(String path) {
        return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
