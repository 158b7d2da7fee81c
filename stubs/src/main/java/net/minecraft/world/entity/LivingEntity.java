// Stand-in for Minecraft's LivingEntity (not the game): an entity with health and hands; no combat.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private static final float MAX_HEALTH = 20.0f;

    private float health = MAX_HEALTH;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    /** Clamped to 0..getMaxHealth(). */
    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return MAX_HEALTH;
    }

    /** Empty for mobs; players override it with their inventory. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }
}
