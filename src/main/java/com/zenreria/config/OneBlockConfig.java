package com.zenreria.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenreria.OneBlockMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server configuration, loaded from config/oneblock.json and written out
 * with defaults on first run.
 *
 * <p>Holds island spacing, the claim radius, the hub location and
 * protection, the playtime economy, and the rules and rewards for every
 * event.</p>
 *
 * <p>GSON populates the fields reflectively. Missing sections are filled
 * with defaults, and {@link #validate()} clamps anything that would break
 * gameplay.</p>
 */
public class OneBlockConfig {

    /**
     * Field names map to snake_case keys, so playerSpacing is read and written as player_spacing,
     * matching the keys in the warnings below. Gson skips static fields, so GSON, instance and the
     * constants never reach the file.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setPrettyPrinting()
            .create();

    private static final String FILE_NAME = "oneblock.json";

    /**
     * Starts as a default config so get() never returns null before load() runs.
     */
    private static OneBlockConfig instance = new OneBlockConfig();

    public static OneBlockConfig get() {
        return instance;
    }

    /**
     * The class has a no-arg constructor, so these initializers run before Gson fills fields. A
     * key absent from the file keeps its default, but a section set to null in the file arrives
     * null.
     */
    public Island island = new Island();
    public Hub hub = new Hub();
    public Economy economy = new Economy();
    public Events events = new Events();

    /** Smallest hub protection radius — big enough to cover the hub island itself. */
    private static final int MIN_HUB_PROTECTION_RADIUS = 25;
    /** Warn when the hub comes within this many blocks of the island line. */
    private static final int HUB_VISIBILITY_DISTANCE = 288;
    /** Minimum buffer between the world's spawn point and the first island. */
    private static final int WORLD_SPAWN_CLEARANCE = 16;

    // ------------------------------------------------------------------
    // Section classes
    // ------------------------------------------------------------------

    public static class Island {
        public int playerSpacing = 1000;
        // Clamped in validate() so neighbouring claims never overlap.
        public int claimRadius = 100;
    }

    public static class Hub {
        public int centerX = 0;
        // Kept out on Z so the hub is not visible from islands on the island
        // line (warned about if config edits change this).
        public int centerZ = -5000;
        // Must be at least the 25-block hub island radius.
        public int protectionRadius = 50;
    }

    public static class Economy {
        public int playtimeRewardIntervalMinutes = 5;
        public int playtimeRewardAmount = 1;
    }

    public static class Events {
        public int autoScheduleIntervalMinutes = 45;
        public BlockHunt blockHunt = new BlockHunt();
        public MiningChallenge miningChallenge = new MiningChallenge();
        public ObstacleRace obstacleRace = new ObstacleRace();
        public CheckpointRally checkpointRally = new CheckpointRally();
        public ScavengerHunt scavengerHunt = new ScavengerHunt();
    }

    public static class Rewards {
        public int first = 50;
        public int second = 25;
        public int third = 15;
        public int participation = 5;
    }

    public static class BlockHunt {
        public int announceSeconds = 30;
        public int countdownSeconds = 5;
        public int durationSeconds = 120;
        public int minPlayers = 1;
        public int targetsPerPlayer = 15;
        public Rewards rewards = new Rewards();
    }

    public static class MiningChallenge {
        public int announceSeconds = 30;
        public int countdownSeconds = 5;
        public int durationSeconds = 180;
        public int minPlayers = 1;
        public int baseCubeSize = 13;
        public int sizePerExtraPlayer = 2;
        public Rewards rewards = new Rewards();
    }

    public static class ObstacleRace {
        public int announceSeconds = 30;
        public int countdownSeconds = 5;
        public int durationSeconds = 180;
        public int minPlayers = 1;
        public int segmentCount = 8;
        public Rewards rewards = new Rewards();
    }

    public static class CheckpointRally {
        public int announceSeconds = 30;
        public int countdownSeconds = 5;
        public int durationSeconds = 300;
        public int minPlayers = 1;
        public Rewards rewards = new Rewards();
    }

    public static class ScavengerHunt {
        // Shorter than the usual 30-second announce.
        public int announceSeconds = 10;
        public int durationMinutes = 45;
        public int minPlayers = 1;
        public int arenaSize = 2048;
        public Rewards rewards = new Rewards();
        public int completionBonus = 25;
        // Checklist size per difficulty tier.
        public int easyItems = 5;
        public int mediumItems = 4;
        public int hardItems = 3;
        // Chance (0.0-1.0) of a bonus item.
        public double bonusItemChance = 0.5;
    }

    // ------------------------------------------------------------------
    // Loading / saving
    // ------------------------------------------------------------------

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Loads the config from disk, writing a default file if none exists and
     *  backfilling anything a stale file is missing. */
    public static void load() {
        Path path = configPath();

        if (!Files.exists(path)) {
            // save() writes the static instance, so instance must be assigned and validated before
            // the save call.
            instance = new OneBlockConfig();
            instance.validate();
            save();
            OneBlockMod.LOGGER.info("Created default config at {}", path);
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            OneBlockConfig loaded = GSON.fromJson(reader, OneBlockConfig.class);
            // Gson returns null for an empty file. The defaults are then validated and saved over
            // it.
            if (loaded == null) {
                OneBlockMod.LOGGER.warn("Config at {} is empty — using defaults", path);
                instance = new OneBlockConfig();
            } else {
                loaded.fillMissingSections();
                instance = loaded;
            }
        } catch (Exception e) {
            // The return skips validate() and save(), so the unreadable file is left on disk as
            // written while the server runs on in-memory defaults.
            OneBlockMod.LOGGER.error("Failed to read config at {} — using defaults", path, e);
            instance = new OneBlockConfig();
            return;
        }

        instance.validate();
        save(); // Rewrite so newly added fields show up in the file.
        OneBlockMod.LOGGER.info("Loaded config from {} (player spacing {}, claim radius {})",
                path, instance.island.playerSpacing, instance.island.claimRadius);
    }

    /**
     * Re-reads the config file from disk and swaps it in.
     * @return false if the file could not be read or parsed — the current
     * config is left untouched.
     */
    public static boolean reload() {
        Path path = configPath();

        // load() creates and saves a default file here, so this path reports success.
        if (!Files.exists(path)) {
            // Nothing on disk: fall back to a fresh default config.
            load();
            return true;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            OneBlockConfig loaded = GSON.fromJson(reader, OneBlockConfig.class);
            // An empty file counts as a failure, and the current config stays in place.
            if (loaded == null) return false;
            loaded.fillMissingSections();
            // Validated before the swap so callers of get() never see unclamped values. reload()
            // never writes the file back.
            loaded.validate();
            instance = loaded;
            return true;
        } catch (Exception e) {
            OneBlockMod.LOGGER.error("Failed to reload config at {}", path, e);
            return false;
        }
    }

    /** Writes the current config to disk. */
    public static void save() {
        Path path = configPath();
        try {
            // Creates the config directory on first run. Without it the writer would fail.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            // A failed write is only logged. The in-memory config stays in effect.
            OneBlockMod.LOGGER.error("Failed to write config to {}", path, e);
        }
    }

    /** Replaces sections that a stale or partial file left null with defaults. */
    private void fillMissingSections() {
        // The order matters: events must be non-null before its event sections are checked, and
        // each event section before its rewards, because later lines dereference them.
        if (island == null) island = new Island();
        if (hub == null) hub = new Hub();
        if (economy == null) economy = new Economy();
        if (events == null) events = new Events();
        if (events.blockHunt == null) events.blockHunt = new BlockHunt();
        if (events.miningChallenge == null) events.miningChallenge = new MiningChallenge();
        if (events.obstacleRace == null) events.obstacleRace = new ObstacleRace();
        if (events.checkpointRally == null) events.checkpointRally = new CheckpointRally();
        if (events.scavengerHunt == null) events.scavengerHunt = new ScavengerHunt();
        if (events.blockHunt.rewards == null) events.blockHunt.rewards = new Rewards();
        if (events.miningChallenge.rewards == null) events.miningChallenge.rewards = new Rewards();
        if (events.obstacleRace.rewards == null) events.obstacleRace.rewards = new Rewards();
        if (events.checkpointRally.rewards == null) events.checkpointRally.rewards = new Rewards();
        if (events.scavengerHunt.rewards == null) events.scavengerHunt.rewards = new Rewards();
    }

    /** Clamps values that would break gameplay rather than refusing to load. */
    private void validate() {
        // Runs before maxClaim is computed so the clamp below always has a spacing of at least 16.
        island.playerSpacing = atLeast("island.player_spacing", island.playerSpacing, 16);
        island.claimRadius = atLeast("island.claim_radius", island.claimRadius, 0);
        hub.protectionRadius = atLeast("hub.protection_radius", hub.protectionRadius, 0);

        // Keep the claim radius below half the spacing so neighbouring
        // claims cannot overlap.
        int maxClaim = (island.playerSpacing - 1) / 2;
        // maxClaim is (spacing - 1) / 2. For spacing 1000 that is 499; for the minimum of 16 it is
        // 7. Two claims of 7 around islands 16 apart leave a gap of one block.
        if (island.claimRadius > maxClaim) {
            OneBlockMod.LOGGER.warn("island.claim_radius {} overlaps neighbouring islands at spacing {} — clamped to {}",
                    island.claimRadius, island.playerSpacing, maxClaim);
            island.claimRadius = maxClaim;
        }

        // Runs after the atLeast(0) clamp, so any configured value below 25 ends up at exactly 25.
        if (hub.protectionRadius < MIN_HUB_PROTECTION_RADIUS) {
            OneBlockMod.LOGGER.warn("hub.protection_radius {} is smaller than the hub island — raised to {}",
                    hub.protectionRadius, MIN_HUB_PROTECTION_RADIUS);
            hub.protectionRadius = MIN_HUB_PROTECTION_RADIUS;
        }

        // Must come after the claim and protection clamps, because firstIslandX() reads both. The
        // hub is only warned about, never moved.
        if (hubIsNearIslandAxis(HUB_VISIBILITY_DISTANCE)) {
            OneBlockMod.LOGGER.warn("Hub at ({}, {}) sits within {} blocks of the island line (Z 0, +X) — "
                    + "it will be visible from nearby islands. Move it further out on Z to hide it.",
                    hub.centerX, hub.centerZ, HUB_VISIBILITY_DISTANCE);
        }

        economy.playtimeRewardIntervalMinutes =
                atLeast("economy.playtime_reward_interval_minutes", economy.playtimeRewardIntervalMinutes, 1);
        economy.playtimeRewardAmount =
                atLeast("economy.playtime_reward_amount", economy.playtimeRewardAmount, 0);
        events.autoScheduleIntervalMinutes =
                atLeast("events.auto_schedule_interval_minutes", events.autoScheduleIntervalMinutes, 1);

        events.blockHunt.announceSeconds = atLeast("block_hunt.announce_seconds", events.blockHunt.announceSeconds, 5);
        events.blockHunt.countdownSeconds = atLeast("block_hunt.countdown_seconds", events.blockHunt.countdownSeconds, 1);
        events.blockHunt.durationSeconds = atLeast("block_hunt.duration_seconds", events.blockHunt.durationSeconds, 10);
        events.blockHunt.minPlayers = atLeast("block_hunt.min_players", events.blockHunt.minPlayers, 1);
        events.blockHunt.targetsPerPlayer = atLeast("block_hunt.targets_per_player", events.blockHunt.targetsPerPlayer, 1);

        events.miningChallenge.announceSeconds = atLeast("mining_challenge.announce_seconds", events.miningChallenge.announceSeconds, 5);
        events.miningChallenge.countdownSeconds = atLeast("mining_challenge.countdown_seconds", events.miningChallenge.countdownSeconds, 1);
        events.miningChallenge.durationSeconds = atLeast("mining_challenge.duration_seconds", events.miningChallenge.durationSeconds, 10);
        events.miningChallenge.minPlayers = atLeast("mining_challenge.min_players", events.miningChallenge.minPlayers, 1);
        events.miningChallenge.baseCubeSize = atLeast("mining_challenge.base_cube_size", events.miningChallenge.baseCubeSize, 5);
        events.miningChallenge.sizePerExtraPlayer = atLeast("mining_challenge.size_per_extra_player", events.miningChallenge.sizePerExtraPlayer, 0);

        events.obstacleRace.announceSeconds = atLeast("obstacle_race.announce_seconds", events.obstacleRace.announceSeconds, 5);
        events.obstacleRace.countdownSeconds = atLeast("obstacle_race.countdown_seconds", events.obstacleRace.countdownSeconds, 1);
        events.obstacleRace.durationSeconds = atLeast("obstacle_race.duration_seconds", events.obstacleRace.durationSeconds, 10);
        events.obstacleRace.minPlayers = atLeast("obstacle_race.min_players", events.obstacleRace.minPlayers, 1);
        events.obstacleRace.segmentCount = atLeast("obstacle_race.segment_count", events.obstacleRace.segmentCount, 1);

        events.checkpointRally.announceSeconds = atLeast("checkpoint_rally.announce_seconds", events.checkpointRally.announceSeconds, 5);
        events.checkpointRally.countdownSeconds = atLeast("checkpoint_rally.countdown_seconds", events.checkpointRally.countdownSeconds, 1);
        events.checkpointRally.durationSeconds = atLeast("checkpoint_rally.duration_seconds", events.checkpointRally.durationSeconds, 10);
        events.checkpointRally.minPlayers = atLeast("checkpoint_rally.min_players", events.checkpointRally.minPlayers, 1);

        events.scavengerHunt.announceSeconds = atLeast("scavenger_hunt.announce_seconds", events.scavengerHunt.announceSeconds, 5);
        events.scavengerHunt.durationMinutes = atLeast("scavenger_hunt.duration_minutes", events.scavengerHunt.durationMinutes, 1);
        events.scavengerHunt.minPlayers = atLeast("scavenger_hunt.min_players", events.scavengerHunt.minPlayers, 1);
        events.scavengerHunt.arenaSize = atLeast("scavenger_hunt.arena_size", events.scavengerHunt.arenaSize, 256);
        events.scavengerHunt.completionBonus = atLeast("scavenger_hunt.completion_bonus", events.scavengerHunt.completionBonus, 0);
        events.scavengerHunt.easyItems = atLeast("scavenger_hunt.easy_items", events.scavengerHunt.easyItems, 0);
        events.scavengerHunt.mediumItems = atLeast("scavenger_hunt.medium_items", events.scavengerHunt.mediumItems, 0);
        events.scavengerHunt.hardItems = atLeast("scavenger_hunt.hard_items", events.scavengerHunt.hardItems, 0);
        // A chance outside 0-1 is reset to the default of 0.5 rather than clamped to the nearest
        // bound.
        if (events.scavengerHunt.bonusItemChance < 0 || events.scavengerHunt.bonusItemChance > 1) {
            OneBlockMod.LOGGER.warn("Config scavenger_hunt.bonus_item_chance {} is outside 0-1 — using 0.5",
                    events.scavengerHunt.bonusItemChance);
            events.scavengerHunt.bonusItemChance = 0.5;
        }
        // Each count was already raised to at least 0, so a sum of 0 means all three are zero.
        if (events.scavengerHunt.easyItems + events.scavengerHunt.mediumItems + events.scavengerHunt.hardItems == 0) {
            OneBlockMod.LOGGER.warn("Scavenger Hunt checklist would be empty — restoring the default 5/4/3 split");
            events.scavengerHunt.easyItems = 5;
            events.scavengerHunt.mediumItems = 4;
            events.scavengerHunt.hardItems = 3;
        }

        validateRewards("block_hunt", events.blockHunt.rewards);
        validateRewards("mining_challenge", events.miningChallenge.rewards);
        validateRewards("obstacle_race", events.obstacleRace.rewards);
        validateRewards("checkpoint_rally", events.checkpointRally.rewards);
        validateRewards("scavenger_hunt", events.scavengerHunt.rewards);
    }

    /**
     * True if the hub, including its protection radius, lies within
     * {@code distance} blocks of the island line (Z 0, from the first
     * island towards +X).
     */
    public boolean hubIsNearIslandAxis(int distance) {
        // With the defaults, firstX is 1000, dx is 1000 and dz is -5000. The distance is about
        // 5099, well past 288 + 50 = 338, so no warning.
        int firstX = firstIslandX();
        // Distance from the hub center to the nearest point of the island line.
        double dx = hub.centerX < firstX ? firstX - hub.centerX : 0;
        // The sign does not matter because dz is squared. A hub at Z +300 and one at Z -300 give
        // the same result.
        double dz = hub.centerZ; // project onto Z=0
        // The protection radius is added to the limit, so a larger protected area triggers the
        // warning from further away.
        return Math.sqrt(dx * dx + dz * dz) <= distance + hub.protectionRadius;
    }

    /**
     * X of the very first player island — at least one spacing from the
     * origin and far enough that its claim clears the world spawn.
     */
    public int firstIslandX() {
        // With the defaults, base = max(1000, 100 + 16) = 1000.
        int base = Math.max(island.playerSpacing, island.claimRadius + WORLD_SPAWN_CLEARANCE);
        // If the hub's protected area reaches the island line, move the first
        // island past it so the claims do not overlap.
        int gap = hub.protectionRadius + island.claimRadius;
        // Only a hub whose Z is within the combined radii can push the first island out. For
        // example, a hub at (2000, 0) with the default radii gives gap 150 and moves the first
        // island to 2000 + 150 + 16 = 2166.
        if (Math.abs(hub.centerZ) <= gap) {
            base = Math.max(base, hub.centerX + gap + WORLD_SPAWN_CLEARANCE);
        }
        return base;
    }

    private static void validateRewards(String event, Rewards rewards) {
        rewards.first = atLeast(event + ".rewards.first", rewards.first, 0);
        rewards.second = atLeast(event + ".rewards.second", rewards.second, 0);
        rewards.third = atLeast(event + ".rewards.third", rewards.third, 0);
        rewards.participation = atLeast(event + ".rewards.participation", rewards.participation, 0);
    }

    /**
     * Returns the value to store instead of changing it in place. Callers must assign the result
     * back to the field.
     */
    private static int atLeast(String key, int value, int min) {
        if (value < min) {
            OneBlockMod.LOGGER.warn("Config {} = {} is below the minimum {} — using {}",
                    key, value, min, min);
            return min;
        }
        return value;
    }
}
