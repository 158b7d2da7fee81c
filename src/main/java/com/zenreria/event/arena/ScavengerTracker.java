/*
 * Records which checklist entries each participant has held and derives counts and scores from
 * that. The constructor maps each item to its checklist index, scanInventory adds indices to a
 * per-player set, and the getters read those sets. A player counts as a participant only after
 * addPlayer, and markLeft flags a player without dropping their progress.
 */
package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tracks per-player scavenger hunt progress.
 */
public class ScavengerTracker {

    private final List<ScavengerItemPool.ScavengerItem> checklist;
    private final Set<Item> checklistItemSet;
    /**
     * If the same item appears twice in the checklist, put keeps the later index, so only that
     * entry can be marked.
     */
    private final Map<Item, Integer> itemToIndex;
    /**
     * A key here is what makes a player a participant. The set holds checklist indices and only
     * grows until clear or addPlayer.
     */
    private final Map<UUID, Set<Integer>> foundItems = new HashMap<>(); // playerId -> found item indices
    private final Map<UUID, String> leftPlayers = new HashMap<>(); // playerId -> reason

    public ScavengerTracker(List<ScavengerItemPool.ScavengerItem> checklist) {
        this.checklist = checklist;
        this.checklistItemSet = new HashSet<>();
        this.itemToIndex = new HashMap<>();
        for (int i = 0; i < checklist.size(); i++) {
            var item = checklist.get(i).item();
            checklistItemSet.add(item);
            itemToIndex.put(item, i);
        }
    }

    public void addPlayer(UUID playerId) {
        // Replaces any earlier set, so calling this for a player already present wipes their
        // progress. It also clears a left flag.
        foundItems.put(playerId, new HashSet<>());
        leftPlayers.remove(playerId);
    }

    public void removePlayer(UUID playerId) {
    }

    public void markLeft(UUID playerId) {
        // Keeps the found set, so a player who left keeps their score and stays in
        // getAllParticipantIds.
        leftPlayers.put(playerId, "left");
    }

    public boolean hasLeft(UUID playerId) {
        return leftPlayers.containsKey(playerId);
    }

    /**
     * Scans a player's inventory for checklist items.
     * Marks any found for the first time.
     *
     * @return list of indices newly found this scan
     */
    public List<Integer> scanInventory(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Set<Integer> found = foundItems.get(playerId);
        // Players never added are ignored and get an empty list.
        if (found == null) return List.of();

        List<Integer> newlyFound = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack.isEmpty()) continue;

            Item item = stack.getItem();
            if (checklistItemSet.contains(item)) {
                Integer index = itemToIndex.get(item);
                // Set.add returns false for an index already found, so each entry is reported
                // once. Losing the item later does not unmark it.
                if (index != null && found.add(index)) {
                    newlyFound.add(index);
                }
            }
        }
        return newlyFound;
    }

    /**
     * Returns the total score for a player (sum of tier points for found items).
     */
    public int getScore(UUID playerId) {
        Set<Integer> found = foundItems.get(playerId);
        if (found == null) return 0;

        int score = 0;
        for (int index : found) {
            // Example: finding one easy and one hard entry gives 1 + 3 = 4.
            score += checklist.get(index).tier().points;
        }
        return score;
    }

    public int getFoundCount(UUID playerId) {
        Set<Integer> found = foundItems.get(playerId);
        return found != null ? found.size() : 0;
    }

    public boolean hasFoundAll(UUID playerId) {
        Set<Integer> found = foundItems.get(playerId);
        // Compares sizes, so it holds once every distinct index has been found.
        return found != null && found.size() >= checklist.size();
    }

    public boolean isFound(UUID playerId, int index) {
        Set<Integer> found = foundItems.get(playerId);
        return found != null && found.contains(index);
    }

    public List<ScavengerItemPool.ScavengerItem> getChecklist() {
        return checklist;
    }

    public int getTotalItems() {
        return checklist.size();
    }

    public int getMaxScore() {
        return ScavengerItemPool.calculateMaxScore(checklist);
    }

    public Set<UUID> getAllParticipantIds() {
        // The key set is a live view of the map, so it grows as players are added and is emptied
        // by clear.
        return foundItems.keySet();
    }

    public void clear() {
        foundItems.clear();
        leftPlayers.clear();
    }
}
