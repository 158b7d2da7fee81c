/*
 * Sends each participant, on every updateInterval-th call to tick, an action bar hint of how near
 * they are to the position targetTracker.getNearestUnfound returns, followed by a gray found/total
 * count. The tick counter is the only state held here; found status, nearest target and counts all
 * come from the shared targetTracker. Players for whom hasFoundAll is true get a fixed green
 * message instead.
 */
package com.zenreria.event.arena;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Action bar updater for the target finding phase.
 * Every update interval, sends each player a proximity hint for their nearest
 * unfound target along with their progress.
 */
public class CompassTracker {

    /**
     * Thresholds are exclusive upper bounds in blocks, checked in order; e.g. a distance of 14.9
     * shows Hot, 15.0 shows Warmer, and 30.0 or more shows Cold.
     */
    private static final double BURNING_THRESHOLD = 5.0;
    private static final double HOT_THRESHOLD = 15.0;
    private static final double WARM_THRESHOLD = 30.0;

    private final TargetTracker targetTracker;
    private final int updateInterval;
    private int tickCounter = 0;

    public CompassTracker(TargetTracker targetTracker, int updateIntervalTicks) {
        this.targetTracker = targetTracker;
        this.updateInterval = updateIntervalTicks;
    }

    public void tick(Iterable<ServerPlayer> participants) {
        tickCounter++;
        // With an interval of 20, updates run on calls 20, 40, 60 and so on; an interval of 0 or 1
        // updates on every call.
        if (tickCounter < updateInterval) {
            return;
        }
        tickCounter = 0;

        for (ServerPlayer player : participants) {
            updatePlayer(player);
        }
    }

    private void updatePlayer(ServerPlayer player) {
        UUID playerId = player.getUUID();

        // Check if player has found all targets
        if (targetTracker.hasFoundAll(playerId)) {
            sendActionBar(player, Component.literal("All targets found!")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            return;
        }

        BlockPos playerPos = player.blockPosition();
        BlockPos nearest = targetTracker.getNearestUnfound(playerId, playerPos);

        // When no target position comes back, nothing is sent and the player's previous action bar
        // text stays up.
        if (nearest == null) {
            return;
        }

        // Distance is between block positions; e.g. offsets of 3 and 4 give 5.0, which is not
        // below 5 and so shows Hot.
        double distance = Math.sqrt(playerPos.distSqr(nearest));

        // Format the action bar message based on proximity
        Component message = formatDistanceMessage(distance);

        // Add progress indicator
        int found = targetTracker.getFoundCount(playerId);
        int total = targetTracker.getTotalTargets(playerId);
        // copy() gives a mutable component to append to, producing text such as "Hot...  2/5".
        Component full = message.copy().append(
                Component.literal("  " + found + "/" + total)
                        .withStyle(ChatFormatting.GRAY));

        sendActionBar(player, full);
    }

    private Component formatDistanceMessage(double distance) {
        if (distance < BURNING_THRESHOLD) {
            return Component.literal("BURNING!")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        } else if (distance < HOT_THRESHOLD) {
            return Component.literal("Hot...")
                    .withStyle(ChatFormatting.GOLD);
        } else if (distance < WARM_THRESHOLD) {
            return Component.literal("Warmer...")
                    .withStyle(ChatFormatting.YELLOW);
        } else {
            return Component.literal("Cold...")
                    .withStyle(ChatFormatting.AQUA);
        }
    }

    private void sendActionBar(ServerPlayer player, Component message) {
        player.connection.send(new ClientboundSetActionBarTextPacket(message));
    }

    /**
     * Only the interval counter is cleared, so the next update comes a full interval later; target
     * progress is untouched.
     */
    public void reset() {
        tickCounter = 0;
    }
}
