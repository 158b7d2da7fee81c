// Stand-in for Minecraft's Inventory (not the game): 41 slots (36 main with the hotbar 0-8, 4 armour, offhand) and the held slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** Slots 0-35 are the main inventory (0-8 the hotbar), 36-39 armour, 40 the offhand. */
    private static final int MAIN_SIZE = 36;
    private static final int SIZE = 41;
    static final int OFFHAND_SLOT = 40;

    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return SIZE;
    }

    /** The stack in the slot (the stored one, not a copy); EMPTY outside 0..40. */
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) {
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Puts the stack into the main inventory: first onto stacks of the same item (up to the max stack size),
     * then into empty slots. The passed stack is shrunk by what went in; returns false if some is left.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items[i] = placed;
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** The hotbar slot (0-8) held in the main hand. */
    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        }
        this.selected = slot;
    }
}
