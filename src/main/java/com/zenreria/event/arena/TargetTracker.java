package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks per-player assigned target blocks in the race arena.
 * Each player gets N unique positions along the course to break.
 */
public class TargetTracker {

    /**
     * Both maps always gain and lose keys together: assignTargets fills both for each player, and
     * clear empties both.
     */
    private final Map<UUID, List<BlockPos>> playerTargets = new HashMap<>();
    private final Map<UUID, Set<BlockPos>> playerFound = new HashMap<>();
    private final int targetsPerPlayer;

    public TargetTracker(int targetsPerPlayer) {
        this.targetsPerPlayer = targetsPerPlayer;
    }

    /**
     * Assign unique random targets to each player from the valid position list.
     */
    public void assignTargets(List<UUID> players, List<BlockPos> validPositions) {
        playerTargets.clear();
        playerFound.clear();

        OneBlockMod.LOGGER.info("Assigning targets from {} valid positions", validPositions.size());

        for (UUID playerId : players) {
            // Each player shuffles a fresh copy of the whole list, so players draw independently
            // and may share positions. Targets are distinct within one player only if
            // validPositions has no duplicates.
            List<BlockPos> pool = new ArrayList<>(validPositions);
            Collections.shuffle(pool);

            // Fewer valid positions than targetsPerPlayer gives a shorter list, and an empty list
            // gives no targets.
            int count = Math.min(targetsPerPlayer, pool.size());
            // The sublist is copied so the stored list does not stay a view of the shuffled pool.
            List<BlockPos> targets = new ArrayList<>(pool.subList(0, count));
            playerTargets.put(playerId, targets);
            playerFound.put(playerId, new HashSet<>());

            OneBlockMod.LOGGER.info("Player {} assigned {} targets, first: {}",
                    playerId, targets.size(), targets.isEmpty() ? "none" : targets.getFirst());
        }
    }

    /**
     * Check if a block position is a valid target for the given player.
     */
    public boolean isTarget(UUID playerId, BlockPos pos) {
        List<BlockPos> targets = playerTargets.get(playerId);
        if (targets == null) return false;

        // A position that is already found counts as not a target, so breaking it again is not
        // counted twice.
        boolean match = targets.contains(pos) && !isFound(playerId, pos);

        // Debug: log when a player breaks a block but it's not a target
        if (!match && targets.size() > 0) {
            // Find closest target for debugging
            BlockPos closest = targets.getFirst();
            // The nearest target is searched over all targets, found ones included, and is used
            // only for the log.
            double closestDist = pos.distSqr(closest);
            for (BlockPos t : targets) {
                double d = pos.distSqr(t);
                if (d < closestDist) {
                    closestDist = d;
                    closest = t;
                }
            }
            OneBlockMod.LOGGER.info("Block break at {} \u2014 nearest target at {} (dist={})",
                    pos, closest, Math.sqrt(closestDist));
        }

        return match;
    }

    /**
     * Mark a target as found by the player. Returns true if it was valid.
     */
    public boolean markFound(UUID playerId, BlockPos pos) {
        // Returns false for an unknown player, a non-target or a target that is already found.
        if (!isTarget(playerId, pos)) return false;
        Set<BlockPos> found = playerFound.get(playerId);
        if (found == null) return false;
        return found.add(pos);
    }

    public boolean isFound(UUID playerId, BlockPos pos) {
        Set<BlockPos> found = playerFound.get(playerId);
        return found != null && found.contains(pos);
    }

    public int getFoundCount(UUID playerId) {
        Set<BlockPos> found = playerFound.get(playerId);
        return found == null ? 0 : found.size();
    }

    public int getTotalTargets(UUID playerId) {
        List<BlockPos> targets = playerTargets.get(playerId);
        return targets == null ? 0 : targets.size();
    }

    public boolean hasFoundAll(UUID playerId) {
        // A player with zero targets, or with none assigned, counts as having found all.
        return getFoundCount(playerId) >= getTotalTargets(playerId);
    }

    /**
     * Returns the nearest unfound target for a player, or null if all found.
     */
    public BlockPos getNearestUnfound(UUID playerId, BlockPos playerPos) {
        List<BlockPos> targets = playerTargets.get(playerId);
        Set<BlockPos> found = playerFound.get(playerId);
        if (targets == null || found == null) return null;

        BlockPos nearest = null;
        // Squared distances are compared, which gives the same order as true distances.
        double nearestDist = Double.MAX_VALUE;
        for (BlockPos target : targets) {
            if (found.contains(target)) continue;
            double dist = playerPos.distSqr(target);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = target;
            }
        }
        return nearest;
    }

    /**
     * Send particle packets to a player making their unfound targets visible.
     * Uses ClientboundLevelParticlesPacket so particles only appear for this player.
     */
    public void sendTargetParticles(ServerPlayer player) {
        UUID playerId = player.getUUID();
        List<BlockPos> targets = playerTargets.get(playerId);
        Set<BlockPos> found = playerFound.get(playerId);
        if (targets == null || found == null) return;

        BlockPos playerPos = player.blockPosition();

        for (BlockPos target : targets) {
            if (found.contains(target)) continue;
            // Only send particles for targets within 32 blocks
            if (playerPos.distSqr(target) > 1024) continue;

            // The particles are centred on the block in x and z and sit 1.2 above its base, just
            // over the top face.
            ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(
                    ParticleTypes.HAPPY_VILLAGER,
                    true,  // overrideLimiter
                    true,  // alwaysShow
                    target.getX() + 0.5, target.getY() + 1.2, target.getZ() + 0.5,
                    0.25f, 0.1f, 0.25f,  // offset spread
                    0.0f,  // speed
                    3      // particle count
            );
            player.connection.send(packet);
        }
    }

    public Set<UUID> getTrackedPlayers() {
        // Returns the map's live key set, not a copy, so it changes with assignTargets and clear.
        return playerTargets.keySet();
    }

    public void clear() {
        playerTargets.clear();
        playerFound.clear();
    }
}
