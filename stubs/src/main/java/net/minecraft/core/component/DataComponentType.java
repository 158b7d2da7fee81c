// Stand-in for Minecraft's DataComponentType (not the game): an identity key for a value kept on an ItemStack.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    DataComponentType() {
    }
}
