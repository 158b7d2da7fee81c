package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Tracks player positions and checkpoint progress during the race.
 * Each tick, checks if players have reached their next checkpoint, finished
 * the course, or fallen into the void.
 */
public class CheckpointTracker {
    
    /**
     * Distance, checkpoint and finish checks run once every 5 tick() calls. Void detection ignores
     * this interval and runs on every call.
     */
    private static final int CHECK_INTERVAL = 5;
    private static final double CHECKPOINT_RADIUS = 3.0;
    /**
     * This is compared with squared block distance, so no square root is needed. A radius of 3.0
     * gives a limit of 9.0, so a block offset of (2, 0, 2) (distSq 8) counts as reached and (3, 0,
     * 1) (distSq 10) does not.
     */
    private static final double CHECKPOINT_RADIUS_SQ = CHECKPOINT_RADIUS * CHECKPOINT_RADIUS;
    /**
     * A player counts as fallen when strictly below courseY - 3. For example, with courseY 64 the
     * trigger is Y < 61.
     */
    private static final int VOID_Y_THRESHOLD = 3;
    
    private final List<BlockPos> checkpoints;
    private final BlockPos finishZoneMin;
    private final BlockPos finishZoneMax;
    private final int courseY;
    
    /**
     * Index 0 is the start position. The last index is the last checkpoint before the finish zone.
     */
    private final Map<UUID, Integer> playerCheckpointIndex = new HashMap<>();
    /**
     * Having an entry here is what makes a player finished. The value is the raceTick at which the
     * finish was seen.
     */
    private final Map<UUID, Long> finishTimes = new HashMap<>();
    private final Map<UUID, Integer> fallCounts = new HashMap<>();
    
    private int tickCounter = 0;
    /**
     * raceTick counts every tick() call since construction or reset(). tickCounter only gates the
     * interval checks.
     */
    private long raceTick = 0;
    
    public CheckpointTracker(List<BlockPos> checkpoints, BlockPos finishZoneMin,
                            BlockPos finishZoneMax, int courseY) {
        this.checkpoints = checkpoints;
        this.finishZoneMin = finishZoneMin;
        this.finishZoneMax = finishZoneMax;
        this.courseY = courseY;
    }
    
    /**
     * Register a player for tracking.
     */
    public void addPlayer(UUID playerId) {
        // Only the index and the fall count are reset here. Any existing finish time is kept.
        playerCheckpointIndex.put(playerId, 0);
        fallCounts.put(playerId, 0);
    }
    
    /**
     * Remove a player from tracking.
     */
    public void removePlayer(UUID playerId) {
        playerCheckpointIndex.remove(playerId);
        finishTimes.remove(playerId);
        fallCounts.remove(playerId);
    }
    
    /**
     * Tick the checkpoint tracker. Checks player positions against next checkpoint.
     * Runs the actual distance checks every CHECK_INTERVAL ticks.
     * Void detection runs every tick.
     *
     * @param activePlayers List of active players
     */
    public void tick(List<ServerPlayer> activePlayers) {
        // This is incremented before any check, so a recorded finish time is always at least 1. A
        // finish time of 0 therefore means not finished.
        raceTick++;
        
        // Check for void falls EVERY tick (not just every 5th)
        for (ServerPlayer player : activePlayers) {
            // VOID DETECTION: teleport players who fall below the course
            if (player.getY() < courseY - VOID_Y_THRESHOLD) {
                UUID playerId = player.getUUID();
                
                // Don't count falls for finished players, but still teleport them
                if (!hasFinished(playerId)) {
                    // merge inserts 1 for a player with no entry yet. The fall is counted before
                    // the respawn position is known.
                    fallCounts.merge(playerId, 1, Integer::sum);
                }
                
                // Determine respawn position
                BlockPos respawnPos;
                // A finished player lands one block above the minimum corner of the finish zone.
                if (hasFinished(playerId)) {
                    // Finished players return to finish zone
                    respawnPos = finishZoneMin.above();
                } else {
                    // This returns null only when there are no checkpoints. The player is then
                    // left where they are, but the fall has already been counted.
                    BlockPos lastCheckpoint = getLastCheckpoint(playerId);
                    if (lastCheckpoint != null) {
                        respawnPos = lastCheckpoint;
                    } else {
                        continue;  // No checkpoint to respawn at
                    }
                }
                
                // Clear a 3x3x2 area so the player doesn't get stuck
                ServerLevel level = player.level();
                // Only the feet and head layers (dy 0 and 1) are cleared. The block below
                // respawnPos is left in place to stand on.
                BlockPos.MutableBlockPos clearPos = new BlockPos.MutableBlockPos();
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int dy = 0; dy <= 1; dy++) {
                            clearPos.set(respawnPos.getX() + dx, respawnPos.getY() + dy, respawnPos.getZ() + dz);
                            if (!level.getBlockState(clearPos).isAir()) {
                                level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
                
                // Teleport to respawn position
                player.teleportTo(level, respawnPos.getX() + 0.5, respawnPos.getY(), 
                        respawnPos.getZ() + 0.5, Set.of(), 0, 0, false);
                
                // Restore health and food, reset fall distance
                player.setHealth(20.0f);
                player.getFoodData().setFoodLevel(20);
                // Without this reset, the distance built up during the drop would be applied as
                // fall damage on the next landing.
                player.resetFallDistance();
                
                // Send feedback
                sendActionBar(player, Component.literal("Fell! Respawning...")
                        .withStyle(ChatFormatting.RED));
            }
        }
        
        tickCounter++;
        // The first interval check happens on the 5th call after construction or reset().
        if (tickCounter < CHECK_INTERVAL) {
            return;
        }
        tickCounter = 0;
        
        for (ServerPlayer player : activePlayers) {
            UUID playerId = player.getUUID();
            
            // Skip finished players
            if (hasFinished(playerId)) {
                continue;
            }
            
            BlockPos playerPos = player.blockPosition();
            // A player who was never added is treated as being at the start.
            int currentIndex = playerCheckpointIndex.getOrDefault(playerId, 0);
            
            // Check if player reached next checkpoint
            int nextIndex = currentIndex + 1;
            // Only the next checkpoint in order is tested. Passing one without entering its radius
            // stops all further progress.
            if (nextIndex < checkpoints.size()) {
                BlockPos nextCheckpoint = checkpoints.get(nextIndex);
                double distSq = playerPos.distSqr(nextCheckpoint);
                
                if (distSq <= CHECKPOINT_RADIUS_SQ) {
                    // A player advances at most one checkpoint per check interval.
                    playerCheckpointIndex.put(playerId, nextIndex);
                    
                    // Notify player of checkpoint
                    player.level().playSound(null, playerPos, SoundEvents.EXPERIENCE_ORB_PICKUP, 
                            SoundSource.PLAYERS, 1.0f, 1.2f);
                    // The start entry is not counted. With 4 checkpoints, reaching index 1 shows
                    // "Checkpoint 1/3".
                    sendActionBar(player, Component.literal("Checkpoint " + nextIndex + "/" + (checkpoints.size() - 1))
                            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                    // Reaching the last checkpoint and the finish zone therefore needs at least
                    // two separate checks.
                    continue;  // Reached a checkpoint this tick, skip other checks
                }
            }
            
            // Check if player reached the finish zone (after all checkpoints)
            if (currentIndex >= checkpoints.size() - 1) {
                if (isInFinishZone(playerPos)) {
                    // Because of the check interval, finish times are only accurate to within 5
                    // ticks.
                    finishTimes.put(playerId, raceTick);
                    
                    // Notify player of finish
                    player.level().playSound(null, playerPos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 
                            SoundSource.PLAYERS, 1.0f, 1.0f);
                    sendActionBar(player, Component.literal("FINISHED!")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                    continue;
                }
            }
            
            // Update action bar with current progress (every check interval)
            int displayIndex = playerCheckpointIndex.getOrDefault(playerId, 0);
            int total = checkpoints.size() - 1;  // Exclude start checkpoint
            sendActionBar(player, Component.literal("Checkpoint " + displayIndex + "/" + total)
                    .withStyle(ChatFormatting.YELLOW));
        }
    }
    
    /**
     * Check if a position is within the finish zone.
     */
    private boolean isInFinishZone(BlockPos pos) {
        // All six bounds are inclusive and compared on block coordinates.
        return pos.getX() >= finishZoneMin.getX() && pos.getX() <= finishZoneMax.getX()
            && pos.getY() >= finishZoneMin.getY() && pos.getY() <= finishZoneMax.getY()
            && pos.getZ() >= finishZoneMin.getZ() && pos.getZ() <= finishZoneMax.getZ();
    }
    
    /**
     * Record a player death/fall.
     */
    public void onPlayerDeath(UUID playerId) {
        // This adds to the same counter as void falls, and it counts even for finished players.
        fallCounts.merge(playerId, 1, Integer::sum);
    }
    
    /**
     * Get the last reached checkpoint position for a player (for respawn).
     */
    public BlockPos getLastCheckpoint(UUID playerId) {
        // An index outside the list falls back to the first checkpoint.
        int index = playerCheckpointIndex.getOrDefault(playerId, 0);
        if (index >= 0 && index < checkpoints.size()) {
            return checkpoints.get(index);
        }
        // Returns null only when there are no checkpoints.
        return checkpoints.isEmpty() ? null : checkpoints.getFirst();
    }
    
    /**
     * Check if a player has finished the course.
     */
    public boolean hasFinished(UUID playerId) {
        return finishTimes.containsKey(playerId);
    }
    
    /**
     * Get the number of players who have finished.
     */
    public int getFinishedCount() {
        return finishTimes.size();
    }
    
    /**
     * Get the finish time for a player.
     */
    public long getFinishTime(UUID playerId) {
        // Returns 0 for a player who has not finished.
        return finishTimes.getOrDefault(playerId, 0L);
    }
    
    /**
     * Get the current checkpoint index for a player.
     */
    public int getCheckpointIndex(UUID playerId) {
        return playerCheckpointIndex.getOrDefault(playerId, 0);
    }
    
    /**
     * Get the total number of checkpoints (including start).
     */
    public int getTotalCheckpoints() {
        return checkpoints.size();
    }
    
    /**
     * Get the fall count for a player.
     */
    public int getFallCount(UUID playerId) {
        return fallCounts.getOrDefault(playerId, 0);
    }
    
    /**
     * Get a ranked list of standings.
     * Finished players first (by time), then unfinished by checkpoint index (descending), then by falls.
     */
    public List<UUID> getStandings(Set<UUID> playerIds) {
        // The sort works on a copy, so the caller's set is not changed. List.sort is stable, so
        // ties keep the set's iteration order.
        List<UUID> sorted = new ArrayList<>(playerIds);
        sorted.sort((a, b) -> {
            boolean aFinished = hasFinished(a);
            boolean bFinished = hasFinished(b);
            
            // Finished players rank higher
            if (aFinished && !bFinished) return -1;
            if (!aFinished && bFinished) return 1;
            
            // Among finished: lower time = better
            if (aFinished && bFinished) {
                // Finished players are ranked by time alone. Falls do not matter among them.
                return Long.compare(getFinishTime(a), getFinishTime(b));
            }
            
            // Among unfinished: higher checkpoint = better
            int cpCompare = Integer.compare(getCheckpointIndex(b), getCheckpointIndex(a));
            if (cpCompare != 0) return cpCompare;
            
            // Same checkpoint: fewer falls = better
            return Integer.compare(getFallCount(a), getFallCount(b));
        });
        return sorted;
    }
    
    /**
     * Reset all tracking data.
     */
    public void reset() {
        // Players must be added again afterward. Any not re-added read as index 0 with no falls.
        playerCheckpointIndex.clear();
        finishTimes.clear();
        fallCounts.clear();
        tickCounter = 0;
        raceTick = 0;
    }
    
    private void sendActionBar(ServerPlayer player, Component message) {
        player.connection.send(new ClientboundSetActionBarTextPacket(message));
    }
}
