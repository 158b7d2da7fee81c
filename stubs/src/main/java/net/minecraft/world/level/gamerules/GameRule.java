// Stand-in for Minecraft's GameRule (not the game): a named rule with a default value.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final String id;
    private final T defaultValue;

    GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
