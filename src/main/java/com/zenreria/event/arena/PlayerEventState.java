package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * A snapshot of everything an event changes on a player, taken before the player is moved into
 * the event and put back when they leave it. Restoring sets each value rather than adding to it,
 * so the same snapshot can be applied again after a disconnect, rejoin or respawn.
 */
public class PlayerEventState {

    private final ResourceKey<Level> dimension;
    private final double x, y, z;
    private final float yRot, xRot;
    private final GameType gameMode;
    private final List<ItemStack> inventory;
    private final float health;
    private final int foodLevel;
    private final float saturation;
    private final int experienceLevel;
    private final float experienceProgress;
    private final int totalExperience;

    private PlayerEventState(ServerPlayer player) {
        this.dimension = player.level().dimension();
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
        this.yRot = player.getYRot();
        this.xRot = player.getXRot();
        this.gameMode = player.gameMode();
        this.inventory = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            inventory.add(player.getInventory().getItem(slot).copy());
        }
        this.health = player.getHealth();
        this.foodLevel = player.getFoodData().getFoodLevel();
        this.saturation = player.getFoodData().getSaturationLevel();
        this.experienceLevel = player.experienceLevel;
        this.experienceProgress = player.experienceProgress;
        this.totalExperience = player.totalExperience;
    }

    /**
     * Takes the snapshot, then empties the inventory so the event's kit is all the player holds.
     */
    public static PlayerEventState saveAndPrepare(ServerPlayer player) {
        PlayerEventState state = new PlayerEventState(player);
        player.getInventory().clearContent();
        return state;
    }

    /**
     * Puts the player back where they were, as they were. A dimension that no longer exists sends
     * them to the overworld at the saved position.
     */
    public void restore(ServerPlayer player) {
        player.getInventory().clearContent();
        for (int slot = 0; slot < inventory.size(); slot++) {
            player.getInventory().setItem(slot, inventory.get(slot).copy());
        }
        player.setGameMode(gameMode);
        player.setHealth(health);
        player.getFoodData().setFoodLevel(foodLevel);
        player.getFoodData().setSaturation(saturation);
        player.experienceLevel = experienceLevel;
        player.experienceProgress = experienceProgress;
        player.totalExperience = totalExperience;

        ServerLevel level = player.level().getServer().getLevel(dimension);
        if (level == null) {
            level = player.level().getServer().overworld();
        }
        player.teleportTo(level, x, y, z, Set.of(), yRot, xRot, false);
        player.resetFallDistance();
    }
}
