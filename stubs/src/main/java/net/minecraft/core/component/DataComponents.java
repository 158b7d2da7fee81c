// Stand-in for Minecraft's DataComponents (not the game): the one component type the mod sets.
package net.minecraft.core.component;

import net.minecraft.util.Unit;

public final class DataComponents {
    public static final DataComponentType<Unit> UNBREAKABLE = new DataComponentType<>();

    private DataComponents() {
    }
}
