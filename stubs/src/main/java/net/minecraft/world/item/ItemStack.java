// Stand-in for Minecraft's ItemStack (not the game): an item, a count, enchantments and data components.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** Null only for EMPTY. */
    private final Item item;
    private int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** True for EMPTY, for air and for a count of zero or less. */
    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** The item, or Items.AIR for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments.putAll(enchantments);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Same item, same enchantments and same components (counts are not compared). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return a.enchantments.equals(b.enchantments) && a.components.equals(b.components);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (this != EMPTY) {
            enchantments.put(enchantment, level);
        }
    }

    /** Sets a component; returns the value it replaces (or null). */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) components.put(type, value);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    /** "3 minecraft:dirt". */
    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
