package com.zenreria.hub;

import com.zenreria.hub.ShopManager.ShopDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Right-clicking a shop villager opens that shop's chat menu instead of the vanilla trade screen.
 */
public class ShopInteractionHandler {

    public static InteractionResult onUseEntity(Player player, Level world, InteractionHand hand,
                                                Entity entity, EntityHitResult hitResult) {
        if (world.isClientSide()) return InteractionResult.PASS;
        if (!(entity instanceof Villager villager)) return InteractionResult.PASS;

        ShopDefinition shop = ShopManager.getShopForVillager(villager);
        if (shop == null) return InteractionResult.PASS;

        // The callback runs once for each hand, so the menu is sent for the main hand only.
        if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
            ShopManager.sendShopMenu(serverPlayer, shop);
        }
        // Not passing keeps the vanilla trade screen shut for both hands.
        return InteractionResult.FAIL;
    }
}
