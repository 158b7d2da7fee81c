/*
 * Reads item entries from every JSON file under the scavenger_items data folder, sorts them into
 * four tier lists, and draws a random checklist from those lists. register hooks load into
 * datapack reloads, so the pools are rebuilt from scratch on each reload and stay empty until the
 * first one. generateChecklist combines the current pools with the event config, and
 * calculateMaxScore totals the tier points of a checklist.
 */
package com.zenreria.event.arena;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Loads scavenger hunt items from datapack JSON files.
 * Items are organized by tier: easy, medium, hard, bonus.
 */
public class ScavengerItemPool {

    public enum Tier {
        /**
         * Points each tier is worth. A checklist's maximum score is the sum of these over its
         * entries.
         */
        EASY(1), MEDIUM(2), HARD(3), BONUS(5);

        public final int points;

        Tier(int points) {
            this.points = points;
        }
    }

    public record ScavengerItem(Item item, String displayName, Tier tier) {}

    private static final Gson GSON = new Gson();
    private static final String ITEM_DIR = "scavenger_items";
    /**
     * Written only by load and read through pool. Before the first reload it has no keys, so pool
     * falls back to an empty list.
     */
    private static final Map<Tier, List<ScavengerItem>> POOLS = new EnumMap<>(Tier.class);

    public static void register() {
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public Identifier getFabricId() {
                return Identifier.fromNamespaceAndPath("oneblock", ITEM_DIR);
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                ScavengerItemPool.load(manager);
            }
        });
    }

    public static void load(ResourceManager manager) {
        // Clears first so a reload replaces the old lists rather than appending duplicates. Every
        // tier gets a list even if no file mentions it.
        POOLS.clear();
        for (Tier tier : Tier.values()) {
            POOLS.put(tier, new ArrayList<>());
        }

        Map<Identifier, Resource> found = manager.listResources(ITEM_DIR,
            id -> id.getPath().endsWith(".json"));

        for (var entry : found.entrySet()) {
            loadFile(entry.getKey(), entry.getValue());
        }

        for (Tier tier : Tier.values()) {
            OneBlockMod.LOGGER.info("Scavenger pool {}: {} items",
                tier, POOLS.get(tier).size());
        }
    }

    private static void loadFile(Identifier path, Resource resource) {
        // A failure inside one file is caught at the end of this method, so other files still
        // load, but entries this file added before the failure stay in the pools. A missing
        // "item", "name" or "tier" key makes get return null and the call throw, ending the file
        // at that entry.
        try (var reader = resource.openAsReader()) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            JsonArray items = json.getAsJsonArray("items");
            if (items == null) {
                OneBlockMod.LOGGER.warn("Scavenger item file {} has no \"items\" array, skipping", path);
                return;
            }

            for (JsonElement element : items) {
                JsonObject entry = element.getAsJsonObject();
                String itemId = entry.get("item").getAsString();
                String name = entry.get("name").getAsString();
                // Tier names are case-insensitive: "hard" and "Hard" both become HARD. Locale.ROOT
                // keeps the upper-casing the same under every system locale.
                String tierName = entry.get("tier").getAsString().toUpperCase(Locale.ROOT);

                // An unknown id comes back as the registry's default item, air. Air is therefore
                // treated as unknown unless the file names minecraft:air itself.
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
                if (item == Items.AIR && !itemId.equals("minecraft:air")) {
                    OneBlockMod.LOGGER.warn("Unknown item '{}' in {}, skipping", itemId, path);
                    continue;
                }

                Tier tier;
                try {
                    tier = Tier.valueOf(tierName);
                } catch (IllegalArgumentException e) {
                    OneBlockMod.LOGGER.warn("Unknown tier '{}' in {}, skipping", tierName, path);
                    continue;
                }

                POOLS.get(tier).add(new ScavengerItem(item, name, tier));
            }
        } catch (Exception e) {
            OneBlockMod.LOGGER.error("Failed to load scavenger items from {}", path, e);
        }
    }

    /**
     * Generates a checklist of items based on config settings.
     * Draws randomly from each tier without repeating items.
     *
     * @param random Random instance for reproducible generation
     * @return List of items for the hunt
     */
    public static List<ScavengerItem> generateChecklist(Random random) {
        // Counts and the bonus chance are read from the live config on every call.
        OneBlockConfig.ScavengerHunt cfg = OneBlockConfig.get().events.scavengerHunt;
        List<ScavengerItem> checklist = new ArrayList<>();

        // If a tier holds fewer items than configured, drawFromPool returns the whole tier, so the
        // checklist can be shorter than the config asks. No item repeats within a tier, but an
        // item listed in two tiers can appear twice.
        checklist.addAll(drawFromPool(pool(Tier.EASY), cfg.easyItems, random));
        checklist.addAll(drawFromPool(pool(Tier.MEDIUM), cfg.mediumItems, random));
        checklist.addAll(drawFromPool(pool(Tier.HARD), cfg.hardItems, random));

        // Bonus item with configurable chance
        if (random.nextDouble() < cfg.bonusItemChance) {
            checklist.addAll(drawFromPool(pool(Tier.BONUS), 1, random));
        }

        return checklist;
    }

    private static List<ScavengerItem> pool(Tier tier) {
        return POOLS.getOrDefault(tier, List.of());
    }

    /**
     * Calculates the maximum possible score for a given checklist.
     */
    public static int calculateMaxScore(List<ScavengerItem> checklist) {
        // Example: three easy, two medium, one hard and a bonus give 3 + 4 + 3 + 5 = 15.
        return checklist.stream().mapToInt(i -> i.tier().points).sum();
    }

    private static List<ScavengerItem> drawFromPool(List<ScavengerItem> pool, int count, Random random) {
        // Shuffles a copy so the pool order is untouched. The result is a subList view of that
        // copy, which callers copy with addAll. A pool of 3 with a count of 5 returns all 3.
        List<ScavengerItem> shuffled = new ArrayList<>(pool);
        Collections.shuffle(shuffled, random);
        return shuffled.subList(0, Math.min(count, shuffled.size()));
    }
}
