/*
 * Every 10 ticks, finds players standing in the space above the hub's portal and teleports each
 * one who has one-block data back onto their own one-block. A shared set of player ids stops a
 * player from being sent twice in a row. Both counters advance together from zero, so the set is
 * cleared on ticks 40, 80 and so on, just before the check that falls on the same tick.
 */
package com.zenreria.hub;

import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public class ReturnPortalHandler {
    private static final int CHECK_INTERVAL = 10; // check every 0.5 seconds
    private static final int COOLDOWN_TICKS = 40; // all cooldowns are cleared every 2 seconds

    private static int tickCounter = 0;
    /**
     * Filled by the check loop and emptied all at once by the timer; for example, a player added
     * at tick 10 is skipped at ticks 20 and 30 and becomes eligible again at tick 40.
     */
    private static final Set<UUID> cooldowns = new HashSet<>();
    private static int cooldownTimer = 0;

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        cooldownTimer++;

        // Reset cooldowns periodically
        if (cooldownTimer >= COOLDOWN_TICKS) {
            cooldownTimer = 0;
            cooldowns.clear();
        }

        if (tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        ServerLevel world = server.overworld();
        HubState hubState = HubState.get(world);
        // Nothing happens until the hub has been built, because the portal position is derived
        // from the stored hub center.
        if (!hubState.isGenerated()) return;

        BlockPos portalCenter = HubGenerator.getPortalCenter(hubState.getCenterPos());

        // Check players standing on the portal (3x3 area, two blocks high, above the portal block)
        AABB detectionBox = new AABB(
                portalCenter.getX() - 1, portalCenter.getY() + 0.5, portalCenter.getZ() - 1,
                portalCenter.getX() + 2, portalCenter.getY() + 2.5, portalCenter.getZ() + 2
        );

        // The box spans x and z from one below to two above the portal center, which covers the
        // three block columns around it, and y from half a block to two and a half blocks above
        // the portal block; any player whose hitbox touches it is returned.
        List<ServerPlayer> players = world.getEntitiesOfClass(ServerPlayer.class, detectionBox);
        OneBlockState state = OneBlockState.get(world);

        for (ServerPlayer player : players) {
            if (cooldowns.contains(player.getUUID())) continue;

            PlayerOneBlockData data = state.getPlayerData(player.getUUID());
            if (data == null) continue; // No island yet

            // The id is recorded before teleporting, so a later check within the same window skips
            // this player.
            cooldowns.add(player.getUUID());

            // Teleport back to the player's one-block
            BlockPos target = data.getOneBlockPos();
            // An empty relative-flag set makes the coordinates absolute; the +0.5 offsets center
            // the player on the block, and +1 puts their feet on its top face.
            player.teleportTo(world,
                    target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5,
                    Set.of(),
                    player.getYRot(), player.getXRot(),
                    false);
            // Clears any fall distance built up before the teleport so that it is not applied on
            // landing.
            player.resetFallDistance();

            player.sendSystemMessage(Component.literal("Returned to your one-block!")
                    .withStyle(ChatFormatting.GREEN));
        }
    }
}
