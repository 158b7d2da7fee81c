/*
 * Guards blocks in one-block worlds against breaking and use by players who do not own the claim.
 * Both entry points ignore client-side calls, players in an arena event, and worlds built by other
 * generators. A player acting on their own claim is allowed first. Next, the square hub zone is
 * protected, and creative players may break there. Any position claimed by someone else is then
 * refused with a red chat message. The break check returns true to allow; the use check returns
 * PASS to let the interaction continue and FAIL to stop it.
 */
package com.zenreria.event;

import com.zenreria.config.OneBlockConfig;
import com.zenreria.event.arena.EventManager;
import com.zenreria.hub.HubState;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.OneBlockChunkGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ClaimProtectionHandler {

    /**
     * Looks the player's profile up in the server's operator list; any player that is not a server
     * player counts as a non-operator.
     */
    private static boolean isOp(ServerLevel world, Player player) {
        if (player instanceof ServerPlayer sp) {
            return world.getServer().getPlayerList().isOp(new NameAndId(sp.getGameProfile()));
        }
        return false;
    }

    /**
     * The hub zone is a square column around the hub centre that covers every height, tested on x
     * and z only. With radius 16 and centre x=0, z=0, a block at x=16, z=-16 is inside and one at
     * x=17 is outside. Before the hub is generated, nothing is in the zone.
     */
    private static boolean isInHubZone(ServerLevel world, BlockPos pos) {
        HubState hubState = HubState.get(world);
        if (!hubState.isGenerated()) return false;
        BlockPos center = hubState.getCenterPos();
        int radius = OneBlockConfig.get().hub.protectionRadius;
        int dx = Math.abs(pos.getX() - center.getX());
        int dz = Math.abs(pos.getZ() - center.getZ());
        return dx <= radius && dz <= radius;
    }

    public static boolean onBeforeBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (world.isClientSide()) return true;
        // Event participants are left entirely to the event logic.
        if (EventManager.getInstance().isInEvent(player.getUUID())) return true;
        ServerLevel serverWorld = (ServerLevel) world;
        if (!(serverWorld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) return true;

        OneBlockState oneBlockState = OneBlockState.get(serverWorld);
        PlayerOneBlockData claimOwner = oneBlockState.getClaimOwner(pos);

        // The owner may break on their own claim even where it overlaps the hub zone.
        if (claimOwner != null && claimOwner.getPlayerId().equals(player.getUUID())) {
            return true;
        }

        // Reached only by non-owners. Creative players may break hub blocks, and survival players
        // are refused.
        if (isInHubZone(serverWorld, pos)) {
            if (player.isCreative()) return true;
            player.sendSystemMessage(Component.literal("§cYou can't break blocks in the hub!"));
            return false;
        }

        // Unclaimed land outside the hub is free to break.
        if (claimOwner == null) return true;

        player.sendSystemMessage(Component.literal("§cYou can't break blocks in another player's claim!"));
        return false;
    }

    public static InteractionResult onUseBlock(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (world.isClientSide()) return InteractionResult.PASS;
        if (EventManager.getInstance().isInEvent(player.getUUID())) return InteractionResult.PASS;
        ServerLevel serverWorld = (ServerLevel) world;
        if (!(serverWorld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) return InteractionResult.PASS;

        // The target is the cell next to the clicked face, where a block item would land, or else
        // the clicked block itself, which a use such as opening a container acts on.
        BlockPos placePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        OneBlockState oneBlockState = OneBlockState.get(serverWorld);
        PlayerOneBlockData claimOwner = oneBlockState.getClaimOwner(placePos);
        // If the cell beside the clicked face is unclaimed, the owner of the clicked block decides
        // instead.
        if (claimOwner == null) claimOwner = oneBlockState.getClaimOwner(hitResult.getBlockPos());

        if (claimOwner != null && claimOwner.getPlayerId().equals(player.getUUID())) {
            return InteractionResult.PASS;
        }

        // The hub test uses the placement cell, not the clicked block. Only held block items are
        // refused there, so opening a container in the hub with an empty hand passes.
        if (isInHubZone(serverWorld, placePos) && !player.isCreative()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof BlockItem) {
                player.sendSystemMessage(Component.literal("§cYou can't place blocks in the hub!"));
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // Outside the hub, an unclaimed target allows any use.
        if (claimOwner == null) return InteractionResult.PASS;

        // On another player's claim every interaction is refused, whatever the player is holding.
        player.sendSystemMessage(Component.literal("§cYou can't place blocks in another player's claim!"));
        return InteractionResult.FAIL;
    }
}
