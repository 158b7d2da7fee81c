// Stand-in for Minecraft's BossEvent (not the game): a boss bar's id, name, progress, colour and overlay.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {

    protected final UUID id;
    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    /**
     * The game's enum also has pink, purple and white, so its ordinals differ from these four.
     */
    public enum BossBarColor {
        BLUE,
        RED,
        GREEN,
        YELLOW
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
