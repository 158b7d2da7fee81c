/*
 * Keeps the server's phase list in one static list that is rebuilt on every data-pack reload from
 * JSON files under the oneblock_phases directory. register hooks load into Fabric's server-data
 * reload cycle. load clears the list, parses each file through loadPhase, drops files that fail,
 * and sorts by start block. getPhaseForBlockCount and the methods that wrap it read that sorted
 * list. Until a reload has run, the list is empty, so lookups fall back to null or "plains".
 */
package com.zenreria.phase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreria.OneBlockMod;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class PhaseLoader {

    private static final Gson GSON = new Gson();
    private static final String PHASE_DIR = "oneblock_phases";
    /**
     * Shared by every lookup and replaced in place on each reload.
     */
    private static final List<Phase> phases = new ArrayList<>();

    public static void register() {
        ResourceManagerHelper.get(PackType.SERVER_DATA)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public Identifier getFabricId() {
                        // The key under which Fabric tracks this reload listener.
                        return Identifier.fromNamespaceAndPath("oneblock", "phases");
                    }

                    @Override
                    public void onResourceManagerReload(ResourceManager manager) {
                        PhaseLoader.load(manager);
                    }
                });
    }

    public static void load(ResourceManager manager) {
        // Cleared first, so a phase file removed from the pack disappears on the next reload
        // instead of lingering.
        phases.clear();

        // Matches files in every namespace whose path lies under the phase directory and ends in
        // .json.
        Map<Identifier, Resource> found = manager.listResources(
                PHASE_DIR,
                id -> id.getPath().endsWith(".json")
        );

        // Map iteration order is not relied on; the sort after this loop fixes the final order.
        for (Map.Entry<Identifier, Resource> entry : found.entrySet()) {
            // Null means the file failed to parse, and the error has already been logged.
            Phase phase = loadPhase(entry.getKey(), entry.getValue());
            if (phase != null) {
                phases.add(phase);
                OneBlockMod.LOGGER.info("Loaded phase '{}' ({}-{}), {} block types, {} mob types, spawn every {} blocks",
                        phase.getId(),
                        phase.getStartBlock(),
                        phase.getEndBlock() == -1 ? "\u221e" : phase.getEndBlock(),
                        phase.getBlocks().size(),
                        phase.getMobs().size(),
                        phase.getMobSpawnInterval());
            }
        }

        // Sort by start block so getPhaseForBlockCount works correctly
        phases.sort(Comparator.comparingInt(Phase::getStartBlock));

        // The count is taken after skipped files, so it can be lower than the number of files
        // found.
        OneBlockMod.LOGGER.info("Loaded {} phases", phases.size());
    }

    /**
     * The keys id, start_block and blocks are required. A missing one makes json.get or
     * getAsJsonArray return null, and the exception from using that null is caught below, so the
     * whole file is skipped.
     */
    private static Phase loadPhase(Identifier resourcePath, Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);

            String id = json.get("id").getAsString();
            int startBlock = json.get("start_block").getAsInt();
            // A missing end_block becomes -1, which makes the phase open-ended.
            int endBlock = json.has("end_block") ? json.get("end_block").getAsInt() : -1;

            List<Phase.WeightedBlock> blocks = new ArrayList<>();
            JsonArray blocksArray = json.getAsJsonArray("blocks");
            for (JsonElement element : blocksArray) {
                JsonObject entry = element.getAsJsonObject();
                String blockId = entry.get("block").getAsString();
                int weight = entry.get("weight").getAsInt();
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
                // getValue returns AIR for unknown IDs — skip unless explicitly requested
                if (block == Blocks.AIR && !blockId.equals("minecraft:air")) {
                    OneBlockMod.LOGGER.warn("Unknown block '{}' in phase '{}', skipping", blockId, id);
                    continue;
                }
                blocks.add(new Phase.WeightedBlock(block, weight));
            }

            List<Phase.WeightedMob> mobs = new ArrayList<>();
            // mobs is optional; without it the phase has an empty mob list.
            if (json.has("mobs")) {
                JsonArray mobsArray = json.getAsJsonArray("mobs");
                for (JsonElement element : mobsArray) {
                    JsonObject entry = element.getAsJsonObject();
                    String entityId = entry.get("entity").getAsString();
                    int weight = entry.get("weight").getAsInt();
                    Identifier entityIdentifier = Identifier.parse(entityId);
                    EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(entityIdentifier);
                    // getValue for entity types returns PIG by default — skip unknown ids
                    if (entityType == EntityType.PIG && !entityIdentifier.toString().equals("minecraft:pig")) {
                        OneBlockMod.LOGGER.warn("Unknown entity '{}' in phase '{}', skipping", entityId, id);
                        continue;
                    }
                    mobs.add(new Phase.WeightedMob(entityType, weight));
                }
            }

            // Defaults to a mob spawn every 5 blocks.
            int mobSpawnInterval = json.has("mob_spawn_interval")
                    ? json.get("mob_spawn_interval").getAsInt() : 5;

            // Defaults to 0 when the key is absent.
            int chestSpawnInterval = json.has("chest_spawn_interval")
                    ? json.get("chest_spawn_interval").getAsInt() : 0;

            Identifier lootTable = json.has("loot_table")
                    ? Identifier.parse(json.get("loot_table").getAsString()) : null;

            return new Phase(id, startBlock, endBlock, blocks, mobs, mobSpawnInterval, chestSpawnInterval, lootTable);

        } catch (Exception e) {
            OneBlockMod.LOGGER.error("Failed to load phase from {}", resourcePath, e);
            return null;
        }
    }

    /**
     * Returns the first match in ascending start order, so the lower start wins where ranges
     * overlap. With phases 0-99 and 200-∞, a count of 150 matches neither and falls through to the
     * last phase, 200-∞.
     */
    public static Phase getPhaseForBlockCount(int blocksBroken) {
        for (Phase phase : phases) {
            if (phase.containsBlockCount(blocksBroken)) {
                return phase;
            }
        }
        // No phase matches — use last one
        return phases.isEmpty() ? null : phases.getLast();
    }

    public static String getPhaseIdForBlockCount(int blocksBroken) {
        Phase phase = getPhaseForBlockCount(blocksBroken);
        // "plains" is returned only when no phases are loaded at all.
        return phase != null ? phase.getId() : "plains";
    }

    public static List<Phase> getPhases() {
        // Callers get an unmodifiable snapshot, so later reloads or edits never reach it through
        // this list.
        return List.copyOf(phases);
    }
}
