// Stand-in for Minecraft's ItemEntity (not the game): a dropped stack lying in a level until a player picks it up.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.item = ItemStack.EMPTY;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        snapTo(x, y, z);
    }

    /** The stack itself: picking up shrinks it, and an empty stack is discarded. */
    public ItemStack getItem() {
        return item;
    }
}
