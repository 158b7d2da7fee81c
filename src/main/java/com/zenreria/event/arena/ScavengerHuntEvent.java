/*
 * Runs a timed scavenger hunt in a separate dimension as a state machine driven by tick(): IDLE,
 * then ANNOUNCING, then ACTIVE, then ENDING, then back to IDLE. During the announcement it builds
 * a random checklist and picks a land-heavy center by sampling biomes. It also pre-generates
 * chunks around that center, 20 per tick, while players join. On start it finds the surface,
 * force-loads chunks, sets the world border and pauses the overworld clock at noon. It then saves
 * each online participant's state and teleports them in. Every 40 ticks the tracker scans
 * inventories; a full checklist or the time limit leads to endEvent, which ranks players, restores
 * them, pays coins and undoes the world changes.
 */
package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.clock.ClockTimeMarkers;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public class ScavengerHuntEvent implements GameEvent {

    /**
     * Reads the config on each call, so a config change applies to the next use; seconds become
     * ticks at 20 per second, e.g. 60 seconds gives 1200 ticks.
     */
    private static int announceTicks() {
        return OneBlockConfig.get().events.scavengerHunt.announceSeconds * 20;
    }

    private static int roundDurationTicks() {
        // Minutes times 60 times 20, e.g. 15 minutes gives 18000 ticks; tickActive also divides by
        // this value to get the boss bar fraction.
        return OneBlockConfig.get().events.scavengerHunt.durationMinutes * 60 * 20;
    }

    private static int minPlayers() {
        return OneBlockConfig.get().events.scavengerHunt.minPlayers;
    }

    private static int arenaSize() {
        return OneBlockConfig.get().events.scavengerHunt.arenaSize;
    }
    private static final int SCAN_INTERVAL_TICKS = 40; // 2 seconds
    private static final int REMINDER_INTERVAL_TICKS = 6000; // 5 minutes (300 seconds * 20 ticks)
    /**
     * queuePregen loops from -16 up to but not including 16, so it queues a 32 by 32 square of
     * 1024 chunks.
     */
    private static final int PREGEN_RADIUS_CHUNKS = 16;
    /**
     * Event n uses base (n * 10000, n * 10000), so successive hunts land on fresh terrain along
     * the diagonal.
     */
    private static final int SPAWN_OFFSET_PER_EVENT = 10000;
    /**
     * setSpawnChunksForced loops from -4 to 4 inclusive, so 9 by 9 = 81 chunks around the spawn
     * chunk are forced.
     */
    private static final int FORCE_CHUNK_RADIUS = 4;
    /**
     * Random.nextInt(origin, bound) excludes the bound, so spawn offsets run from -48 to 47 blocks
     * on each axis.
     */
    private static final int SPAWN_SPREAD = 48;
    /**
     * isDryLandSpawn rejects any surface Y at or below this height before it looks at any blocks.
     */
    private static final int SEA_LEVEL = 63;

    /**
     * ENDING is held only while endEvent runs and is turned back to IDLE by reset at its end; tick
     * does nothing in IDLE or ENDING.
     */
    public enum State {
        IDLE,
        ANNOUNCING,
        ACTIVE,
        ENDING
    }

    /**
     * Static, so the counter is shared by every instance and starts again at 0 whenever the class
     * is loaded.
     */
    private static int eventCounter = 0;

    private State state = State.IDLE;
    /**
     * Counts down the announcement during ANNOUNCING and the round during ACTIVE; both tick
     * methods decrement it before they check it.
     */
    private int ticksRemaining;
    private int scanTickCounter;
    private int reminderTickCounter;

    // Player tracking
    private final Set<UUID> joinedPlayers = new HashSet<>();
    /**
     * Filled only by teleportPlayerIn, so during the announcement it is empty even when
     * joinedPlayers is not; entries are emptied by removePlayer or restoreAllPlayers.
     */
    private final Map<UUID, PlayerEventState> savedStates = new HashMap<>();

    // Event objects
    private ScavengerTracker tracker;
    private ScavengerSidebar sidebar;
    private BlockPos spawnPos;
    private ServerLevel scavengerLevel;
    /**
     * Each entry is a two-element array holding chunk X then chunk Z, polled in insertion order by
     * processPregen.
     */
    private final Queue<int[]> pregenQueue = new LinkedList<>();
    private boolean pregenDone = false;

    // Boss bar
    private ServerBossEvent bossBar;

    private MinecraftServer server;

    // Land-seeking spawn search (avoids starting on ocean biomes). Biome scan only — no
    // terrain heightmap queries, so no extra chunk generation.
    private static final int LAND_SEARCH_STEP = 512;     // blocks between candidate centers
    /**
     * gx and gz each run from -3 to 3, giving 49 candidates 512 blocks apart that cover 1536
     * blocks either side of the base.
     */
    private static final int LAND_SEARCH_RINGS = 3;      // 7x7 grid of candidates
    private static final int LAND_SAMPLE_RADIUS = 256;   // sample grid radius (blocks)
    /**
     * Offsets -256, -208 and so on up to 224 give 11 samples per axis, so 121 biome lookups per
     * candidate and 5929 across all 49 candidates.
     */
    private static final int LAND_SAMPLE_STEP = 48;      // sparse biome sampling step

    // ─── GameEvent interface ────────────────────────────────────────

    @Override
    public String getEventType() {
        return "scavenger";
    }

    @Override
    public String getDisplayName() {
        return "Scavenger Hunt";
    }

    @Override
    public boolean isJoinable() {
        // Players can join both before the start and mid-round; ENDING and IDLE refuse joins.
        return state == State.ANNOUNCING || state == State.ACTIVE;
    }

    @Override
    public boolean isRunning() {
        return state != State.IDLE;
    }

    @Override
    public boolean isActive() {
        return state == State.ACTIVE;
    }

    @Override
    public int getPlayerCount() {
        return joinedPlayers.size();
    }

    @Override
    public int getTicksRemaining() {
        return ticksRemaining;
    }

    @Override
    public void setTicksRemaining(int ticks) {
        this.ticksRemaining = ticks;
    }

    @Override
    public boolean isParticipant(UUID playerId) {
        return joinedPlayers.contains(playerId);
    }

    @Override
    public boolean isEliminated(UUID playerId) {
        return false; // Scavenger Hunt has no eliminations
    }

    @Override
    public boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) {
        return false; // PvP allowed during Scavenger Hunt: false lets the hit through
    }

    /**
     * Skips the minimum-player check done in tickAnnouncing, but still needs at least one joined
     * player.
     */
    @Override
    public boolean forceStart() {
        if (state != State.ANNOUNCING) return false;
        if (joinedPlayers.isEmpty()) return false;
        startActive();
        return true;
    }

    @Override
    public void forceEnd() {
        // A live round ends through endEvent with results and rewards, while an announcement is
        // cancelled without them.
        if (state == State.ACTIVE) {
            endEvent(null);
        } else if (state != State.IDLE) {
            // Cancel during announcement
            restoreAllPlayers();
            if (bossBar != null) {
                bossBar.removeAllPlayers();
                bossBar = null;
            }
            // reset leaves tracker, sidebar, spawnPos and scavengerLevel assigned; the next
            // startAnnouncement replaces them.
            reset();
        }
    }

    @Override
    public PlayerEventState getSavedState(UUID playerId) {
        return savedStates.get(playerId);
    }

    // ─── Lifecycle ──────────────────────────────────────────────────

    @Override
    public void startAnnouncement(MinecraftServer server) {
        // server is stored before the dimension lookup so broadcastAll can report a failure below.
        this.server = server;
        this.state = State.ANNOUNCING;
        this.ticksRemaining = announceTicks();
        this.joinedPlayers.clear();
        this.savedStates.clear();
        this.scanTickCounter = 0;
        this.reminderTickCounter = 0;

        // Get the scavenger dimension
        this.scavengerLevel = ScavengerDimension.getLevel(server);
        // Returning here leaves tracker unset, but reset puts the state back to IDLE, so addPlayer
        // refuses joins before it touches the tracker.
        if (scavengerLevel == null) {
            OneBlockMod.LOGGER.error("Scavenger dimension not found! Cannot start event.");
            broadcastAll(Component.literal("Scavenger Hunt failed to start \u2014 dimension not loaded!")
                .withStyle(ChatFormatting.RED));
            reset();
            return;
        }

        // Generate checklist
        Random random = new Random();
        // An unseeded Random, so each hunt gets a different checklist.
        List<ScavengerItemPool.ScavengerItem> checklist = ScavengerItemPool.generateChecklist(random);
        this.tracker = new ScavengerTracker(checklist);
        this.sidebar = new ScavengerSidebar();

        // Spawn position in scavenger dimension
        int spawnX = eventCounter * SPAWN_OFFSET_PER_EVENT;
        int spawnZ = eventCounter * SPAWN_OFFSET_PER_EVENT;
        eventCounter++;
        // Search the area around the offset for a land-heavy zone
        BlockPos best = findLandCenter(scavengerLevel, spawnX, spawnZ);

        // Pre-generate chunks around the land center
        queuePregen(best.getX() >> 4, best.getZ() >> 4);

        // Provisional spawn Y; the surface is looked up when the hunt starts
        this.spawnPos = new BlockPos(best.getX(), 100, best.getZ());

        // Broadcast
        broadcastAll(Component.literal("Scavenger Hunt starting in " + announceTicks() / 20 + " seconds!")
            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Use ").withStyle(ChatFormatting.YELLOW)
            .append(Component.literal("/oneblock event join")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE))
            .append(Component.literal(" to play!").withStyle(ChatFormatting.YELLOW)));
        int totalItems = checklist.size();
        int totalPoints = ScavengerItemPool.calculateMaxScore(checklist);
        broadcastAll(Component.literal("Collect " + totalItems + " items from the wilderness! (" + totalPoints + " points possible)")
            .withStyle(ChatFormatting.GOLD));

        OneBlockMod.LOGGER.info("Scavenger Hunt announced with {} items, spawn at ({}, ~, {})",
            totalItems, best.getX(), best.getZ());
    }

    @Override
    public boolean addPlayer(UUID playerId) {
        // A second join by the same player returns false and leaves the tracker unchanged.
        if (!isJoinable()) return false;
        if (joinedPlayers.contains(playerId)) return false;

        joinedPlayers.add(playerId);
        tracker.addPlayer(playerId);

        // If joining during active play, teleport them in immediately
        if (state == State.ACTIVE) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                teleportPlayerIn(player);
            }
        }

        return true;
    }

    @Override
    public void removePlayer(ServerPlayer player) {
        UUID playerId = player.getUUID();
        joinedPlayers.remove(playerId);
        // The tracker only marks the player as left rather than dropping them, and endEvent checks
        // hasLeft to tag them in the results.
        tracker.markLeft(playerId);

        // A saved state exists only if the player was teleported in, so a leaver from the
        // announcement has nothing to restore.
        PlayerEventState saved = savedStates.remove(playerId);
        if (saved != null) {
            saved.restore(player);
        }

        if (sidebar != null) {
            sidebar.remove(player);
        }

        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    @Override
    public void tick() {
        switch (state) {
            case ANNOUNCING -> tickAnnouncing();
            case ACTIVE -> tickActive();
            default -> {}
        }
    }

    private void tickAnnouncing() {
        // The decrement comes first, so the warning below fires on the tick the counter reaches
        // 100, which is 5 seconds at 20 ticks per second.
        ticksRemaining--;

        // Process pre-generation queue during announcing
        processPregen();

        // Warning at 5 seconds
        if (ticksRemaining == 100) {
            broadcastAll(Component.literal("Scavenger Hunt starts in 5 seconds! " +
                joinedPlayers.size() + " players joined.")
                .withStyle(ChatFormatting.GOLD));
        }

        if (ticksRemaining <= 0) {
            // The minimum is checked only when the countdown expires; forceStart bypasses it.
            if (joinedPlayers.size() < minPlayers()) {
                broadcastAll(Component.literal("Scavenger Hunt cancelled \u2014 not enough players! (need " + minPlayers() + ")")
                    .withStyle(ChatFormatting.RED));
                reset();
                return;
            }
            startActive();
        }
    }

    /**
     * Reached from tickAnnouncing or forceStart; it assumes scavengerLevel, spawnPos and tracker
     * were set by startAnnouncement.
     */
    private void startActive() {
        state = State.ACTIVE;
        ticksRemaining = roundDurationTicks();

        // Find the best spawn Y
        int spawnY = ScavengerDimension.findSurfaceY(scavengerLevel, spawnPos.getX(), spawnPos.getZ());
        spawnPos = new BlockPos(spawnPos.getX(), spawnY, spawnPos.getZ());

        // Force-load center chunks
        setSpawnChunksForced(true);

        // Set world border
        scavengerLevel.getWorldBorder().setCenter(spawnPos.getX(), spawnPos.getZ());
        // The border is centered on the spawn point, and arenaSize is passed as the border's size
        // in blocks.
        scavengerLevel.getWorldBorder().setSize(arenaSize());

        // Freeze time at noon
        Holder<WorldClock> overworldClockHolder = server.registryAccess()
            .lookupOrThrow(Registries.WORLD_CLOCK)
            .getOrThrow(WorldClocks.OVERWORLD);
        // The overworld clock is moved to noon and paused; endEvent unpauses it but does not move
        // it back.
        server.clockManager().moveToTimeMarker(overworldClockHolder, ClockTimeMarkers.NOON);
        server.clockManager().setPaused(overworldClockHolder, true);

        // Create boss bar
        bossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("Scavenger Hunt").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.PROGRESS
        );

        // Teleport all online participants into the dimension; drop offline ones
        List<UUID> toRemove = new ArrayList<>();
        // Removals are collected and applied after the loop so the set is not changed while it is
        // being iterated.
        for (UUID playerId : new ArrayList<>(joinedPlayers)) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) {
                toRemove.add(playerId);
                continue;
            }
            teleportPlayerIn(player);
        }
        toRemove.forEach(joinedPlayers::remove);

        broadcastAll(Component.literal("Scavenger Hunt has begun! " + joinedPlayers.size() + " players hunting!")
            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Explore the wilderness and collect all items on your checklist!")
            .withStyle(ChatFormatting.YELLOW));

        OneBlockMod.LOGGER.info("Scavenger Hunt started with {} players at ({}, {}, {})",
            joinedPlayers.size(), spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
    }

    private void tickActive() {
        ticksRemaining--;

        // Update boss bar
        float progress = Math.max(0, (float) ticksRemaining / roundDurationTicks());
        bossBar.setProgress(progress);
        int totalSeconds = ticksRemaining / 20;
        bossBar.setName(Component.literal("Scavenger Hunt - " + formatTime(totalSeconds))
            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        // The color changes only one way within a round: yellow at 5 minutes or less, then red at
        // 1 minute or less. A new green bar is made for each round.
        if (totalSeconds <= 60) {
            bossBar.setColor(BossEvent.BossBarColor.RED);
        } else if (totalSeconds <= 300) {
            bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }

        // Scan inventories every 2 seconds
        scanTickCounter++;
        if (scanTickCounter >= SCAN_INTERVAL_TICKS) {
            scanTickCounter = 0;
            // scanAllPlayers can call endEvent through onItemFound, which resets the state to
            // IDLE.
            scanAllPlayers();
            // A full completion ends the event during the scan
            if (state != State.ACTIVE) return;
        }

        // Periodic reminder every 5 minutes
        reminderTickCounter++;
        if (reminderTickCounter >= REMINDER_INTERVAL_TICKS) {
            reminderTickCounter = 0;
            broadcastReminder();
        }

        // Time warnings, once each on the second boundary
        if (ticksRemaining % 20 == 0 && totalSeconds == 300) {
            broadcastAll(Component.literal("5 minutes remaining in the Scavenger Hunt!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        } else if (ticksRemaining % 20 == 0 && totalSeconds == 60) {
            broadcastAll(Component.literal("1 minute remaining!")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        } else if (ticksRemaining % 20 == 0 && totalSeconds == 10) {
            broadcastAll(Component.literal("10 seconds!")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // End at time limit
        if (ticksRemaining <= 0) {
            endEvent(null);
        }
    }

    /**
     * Iterates over a copy because a completion calls endEvent, and its reset clears joinedPlayers
     * in the middle of the loop.
     */
    private void scanAllPlayers() {
        for (UUID playerId : new ArrayList<>(joinedPlayers)) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null) continue;

            // Scan inventory for items
            List<Integer> newlyFound = tracker.scanInventory(player);
            // scanInventory returns only indices not reported before, so each item is announced
            // once per player.
            for (int index : newlyFound) {
                onItemFound(player, index);
            }
            // After endEvent the tracker and sidebar have been cleared, so the rest of the loop
            // must not run.
            if (state != State.ACTIVE) return;

            // Strip filled maps
            removeBannedItems(player);

            // Update sidebar
            sidebar.update(player, tracker);
        }
    }

    /**
     * Remove all filled maps from a player's inventory during Scavenger Hunt.
     */
    private void removeBannedItems(ServerPlayer player) {
        Inventory inv = player.getInventory();
        boolean removed = false;

        // getContainerSize covers every inventory slot, not just the hotbar and main grid.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(Items.FILLED_MAP)) {
                inv.setItem(i, ItemStack.EMPTY);
                removed = true;
            }
        }

        if (removed) {
            player.sendSystemMessage(Component.literal("Locator maps are disabled during the Scavenger Hunt!")
                .withStyle(ChatFormatting.RED));
        }
    }

    private void onItemFound(ServerPlayer player, int checklistIndex) {
        ScavengerItemPool.ScavengerItem item = tracker.getChecklist().get(checklistIndex);
        String name = player.getName().getString();
        // Read after scanInventory has recorded the find, so the counts and score already include
        // this item.
        int found = tracker.getFoundCount(player.getUUID());
        int total = tracker.getTotalItems();
        int score = tracker.getScore(player.getUUID());

        // Play level-up sound — pitch varies by tier (Easy=1.0, Medium=1.0, Hard=1.5, Bonus=2.0)
        float pitch = switch (item.tier()) {
            case BONUS -> 2.0f;
            case HARD -> 1.5f;
            default -> 1.0f;
        };
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.8f, pitch);

        // Tier color for chat
        ChatFormatting tierColor = switch (item.tier()) {
            case EASY -> ChatFormatting.GRAY;
            case MEDIUM -> ChatFormatting.YELLOW;
            case HARD -> ChatFormatting.RED;
            case BONUS -> ChatFormatting.LIGHT_PURPLE;
        };

        // Broadcast to all participants
        broadcastParticipants(Component.literal(name).withStyle(ChatFormatting.GREEN)
            .append(Component.literal(" found ").withStyle(ChatFormatting.WHITE))
            .append(Component.literal(item.displayName()).withStyle(tierColor, ChatFormatting.BOLD))
            .append(Component.literal("! ").withStyle(ChatFormatting.WHITE))
            .append(Component.literal("(" + found + "/" + total + " items, " + score + "pts)")
                .withStyle(ChatFormatting.GRAY)));

        // Check for full completion
        if (tracker.hasFoundAll(player.getUUID())) {
            broadcastAll(Component.literal(name + " completed the entire checklist!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            endEvent(player);
        }
    }

    private void broadcastReminder() {
        // Find current leader
        UUID leaderId = null;
        int leaderScore = -1;
        for (UUID playerId : joinedPlayers) {
            int score = tracker.getScore(playerId);
            // The strict comparison keeps the first player found on a tie, and HashSet gives no
            // fixed iteration order. With no participants, leaderId stays null and the name stays
            // "Nobody".
            if (score > leaderScore) {
                leaderScore = score;
                leaderId = playerId;
            }
        }

        String leaderName = "Nobody";
        if (leaderId != null) {
            ServerPlayer leader = server.getPlayerList().getPlayer(leaderId);
            if (leader != null) leaderName = leader.getName().getString();
        }

        int totalSeconds = ticksRemaining / 20;
        broadcastAll(Component.literal("Scavenger Hunt is live! ").withStyle(ChatFormatting.GREEN)
            .append(Component.literal(joinedPlayers.size() + " players hunting. ")
                .withStyle(ChatFormatting.YELLOW))
            .append(Component.literal(leaderName + " leads with " + tracker.getFoundCount(leaderId) + "/" + tracker.getTotalItems() + " items! ")
                .withStyle(ChatFormatting.GOLD))
            .append(Component.literal(formatTime(totalSeconds) + " remaining.")
                .withStyle(ChatFormatting.GRAY)));
    }

    @Override
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        return false; // No block restrictions in Scavenger Hunt
    }

    @Override
    public void onPlayerDeath(ServerPlayer player) {
        // Death = just respawn, no elimination
    }

    @Override
    public void onPlayerRespawn(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Non-participants respawn normally; this method only acts for players still in
        // joinedPlayers.
        if (!joinedPlayers.contains(playerId)) return;

        // Teleport to a random dry-land spot near the event center in the scavenger dimension
        server.execute(() -> {
            ServerPlayer current = server.getPlayerList().getPlayer(playerId);
            // Also quits if the event has no level or spawn.
            if (current == null || scavengerLevel == null || spawnPos == null) return;

            BlockPos respawn = findRandomLandSpawn();
            // Loads the target chunk before the teleport.
            scavengerLevel.getChunkAt(respawn);
            current.teleportTo(scavengerLevel,
                respawn.getX() + 0.5, respawn.getY(), respawn.getZ() + 0.5,
                Set.of(), 0.0f, 0.0f, false);

            // Re-add boss bar and update sidebar
            if (bossBar != null) bossBar.addPlayer(current);
            sidebar.update(current, tracker);
        });
    }

    @Override
    public void onPlayerDisconnect(UUID playerId) {
        // The saved state is kept in savedStates; restoreAllPlayers only restores players who are
        // online when it runs.
        joinedPlayers.remove(playerId);
        tracker.markLeft(playerId);
    }

    // ─── Helper Methods ─────────────────────────────────────────────

    private void teleportPlayerIn(ServerPlayer player) {
        // Save state
        PlayerEventState saved = PlayerEventState.saveAndPrepare(player);
        // A player teleported in twice has their earlier saved state replaced by this one.
        savedStates.put(player.getUUID(), saved);

        // Random dry-land spot near the event center
        BlockPos spawn = findRandomLandSpawn();
        // Makes sure the destination chunk is loaded before the player is moved there.
        scavengerLevel.getChunkAt(spawn);
        player.teleportTo(scavengerLevel,
            spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
            Set.of(), 0.0f, 0.0f, false);

        // Add to boss bar
        if (bossBar != null) {
            bossBar.addPlayer(player);
        }

        // Show sidebar
        sidebar.update(player, tracker);

        // Welcome message
        player.sendSystemMessage(Component.literal("Welcome to the Scavenger Hunt! Check your sidebar for items to find.")
            .withStyle(ChatFormatting.GREEN));
    }

    /**
     * Pick a random land spawn near the event center. Tries up to 40 random offsets and
     * terrain-scans each; if none is dry land, falls back to spawnPos.
     * Called on teleport-in and on respawn.
     */
    private BlockPos findRandomLandSpawn() {
        Random rng = new Random();
        int cx = spawnPos.getX();
        int cz = spawnPos.getZ();
        // Each attempt runs a surface lookup; after 40 failed attempts the center is used.
        for (int attempt = 0; attempt < 40; attempt++) {
            int x = cx + rng.nextInt(-SPAWN_SPREAD, SPAWN_SPREAD);
            int z = cz + rng.nextInt(-SPAWN_SPREAD, SPAWN_SPREAD);
            int y = ScavengerDimension.findSurfaceY(scavengerLevel, x, z);
            if (isDryLandSpawn(x, y, z)) {
                return new BlockPos(x, y, z);
            }
        }
        // The fallback has the surface Y found in startActive but was never checked by
        // isDryLandSpawn.
        return spawnPos;
    }

    /** True if the column is above sea level, has no fluid at y and y+1, and non-air, non-fluid ground at y-1. */
    private boolean isDryLandSpawn(int x, int y, int z) {
        // Checked before any block lookups, so columns at or below sea level cost no further
        // lookups.
        if (y <= SEA_LEVEL) return false;
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = feet.above();
        BlockPos ground = feet.below();
        if (!scavengerLevel.getBlockState(feet).getFluidState().isEmpty()) return false;
        if (!scavengerLevel.getBlockState(head).getFluidState().isEmpty()) return false;
        BlockState groundState = scavengerLevel.getBlockState(ground);
        if (!groundState.getFluidState().isEmpty()) return false;
        if (groundState.isAir()) return false;
        return true;
    }

    /**
     * Find a land-heavy center for the event around {@code (baseX, baseZ)}: scores a 7x7 grid
     * of candidate centers by the fraction of non-ocean biomes and returns the best one.
     *
     * <p>Uses {@link BiomeSource#getNoiseBiome(int,int,int,Climate.Sampler)} only, so no
     * terrain is generated.
     */
    private BlockPos findLandCenter(ServerLevel level, int baseX, int baseZ) {
        BiomeSource biomeSource = level.getChunkSource().getGenerator().getBiomeSource();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        final int qy = 15; // quart-space sample height (block y 60)
        int bestX = baseX, bestZ = baseZ;
        // Starting below 0 means the first candidate is always taken, since a fraction is never
        // negative.
        double bestScore = -1.0;
        for (int gx = -LAND_SEARCH_RINGS; gx <= LAND_SEARCH_RINGS; gx++) {
            for (int gz = -LAND_SEARCH_RINGS; gz <= LAND_SEARCH_RINGS; gz++) {
                // For example, base 10000 and gx = -3 give cx = 10000 - 1536 = 8464.
                int cx = baseX + gx * LAND_SEARCH_STEP;
                int cz = baseZ + gz * LAND_SEARCH_STEP;
                double score = landFraction(biomeSource, sampler, cx, cz, qy);
                // Strict comparison, so when candidates tie the earliest in scan order wins,
                // starting from the (-3, -3) corner.
                if (score > bestScore) {
                    bestScore = score;
                    bestX = cx;
                    bestZ = cz;
                }
            }
        }
        OneBlockMod.LOGGER.info("Scavenger land-seek chose center ({}, {}) with {}% non-ocean terrain",
            bestX, bestZ, Math.round(bestScore * 100));
        // Y 100 is a placeholder; callers take only X and Z.
        return new BlockPos(bestX, 100, bestZ);
    }

    /**
     * Fraction of sampled biomes that aren't {@link BiomeTags#IS_OCEAN} within
     * {@code LAND_SAMPLE_RADIUS} blocks of {@code (cx, cz)} at quart-space height {@code qy}.
     */
    private double landFraction(BiomeSource biomeSource, Climate.Sampler sampler, int cx, int cz, int qy) {
        int samples = 0;
        int land = 0;
        for (int dx = -LAND_SAMPLE_RADIUS; dx <= LAND_SAMPLE_RADIUS; dx += LAND_SAMPLE_STEP) {
            for (int dz = -LAND_SAMPLE_RADIUS; dz <= LAND_SAMPLE_RADIUS; dz += LAND_SAMPLE_STEP) {
                // Biome positions are in quart-block space (block >> 2).
                int qx = (cx + dx) >> 2;
                int qz = (cz + dz) >> 2;
                Holder<Biome> biome = biomeSource.getNoiseBiome(qx, qy, qz, sampler);
                samples++;
                if (!biome.is(BiomeTags.IS_OCEAN)) land++;
            }
        }
        // With the current constants there are always 121 samples, but the guard avoids dividing
        // by zero if the radius or step changes.
        return samples == 0 ? 0.0 : (double) land / samples;
    }

    private void endEvent(ServerPlayer explicitWinner) {
        // Setting ENDING first makes the state checks in tickActive and scanAllPlayers see that
        // the round is over.
        state = State.ENDING;

        // Calculate final standings
        List<Map.Entry<UUID, Integer>> standings = new ArrayList<>();
        for (UUID playerId : tracker.getAllParticipantIds()) {
            standings.add(Map.entry(playerId, tracker.getScore(playerId)));
        }
        // Sorted by descending score; List.sort is stable, so tied players keep the tracker's
        // order.
        standings.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        ServerPlayer winner = explicitWinner;
        if (winner == null && !standings.isEmpty()) {
            // A fallback winner must be online; if the top scorer is offline there is no winner
            // line, and nobody gets the first-place reward.
            winner = server.getPlayerList().getPlayer(standings.getFirst().getKey());
        }

        // Broadcast results
        broadcastAll(Component.literal("=== SCAVENGER HUNT RESULTS ===")
            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        if (winner != null) {
            int winnerFound = tracker.getFoundCount(winner.getUUID());
            int totalItems = tracker.getTotalItems();
            boolean fullCompletion = tracker.hasFoundAll(winner.getUUID());

            broadcastAll(Component.literal("Winner: " + winner.getName().getString() + "!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(fullCompletion
                    ? Component.literal(" FULL COMPLETION!").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                    : Component.literal(" (" + winnerFound + "/" + totalItems + " items)")
                        .withStyle(ChatFormatting.YELLOW)));
        }

        // Top 5 leaderboard
        int maxScore = tracker.getMaxScore();
        // Shows at most five rows; an offline player's name shows as "???".
        for (int i = 0; i < Math.min(5, standings.size()); i++) {
            UUID id = standings.get(i).getKey();
            int score = standings.get(i).getValue();
            int found = tracker.getFoundCount(id);
            int total = tracker.getTotalItems();
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            String name = p != null ? p.getName().getString() : "???";
            boolean left = tracker.hasLeft(id);

            ChatFormatting color = switch (i) {
                case 0 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GRAY;
                case 2 -> ChatFormatting.DARK_RED;
                default -> ChatFormatting.WHITE;
            };

            broadcastAll(Component.literal("#" + (i + 1) + " ").withStyle(color, ChatFormatting.BOLD)
                .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" \u2014 " + found + "/" + total + " items, " + score + "/" + maxScore + " pts")
                    .withStyle(ChatFormatting.GRAY))
                .append(left ? Component.literal(" (left)").withStyle(ChatFormatting.DARK_GRAY) : Component.empty()));
        }

        // Restore all participating players
        restoreAllPlayers();

        // Distribute OneCoins
        distributeRewards(winner, standings);

        // Remove boss bar
        if (bossBar != null) {
            bossBar.removeAllPlayers();
            bossBar = null;
        }

        // Cleanup
        setSpawnChunksForced(false);
        if (scavengerLevel != null) {
            // The border size is set back to 6.0E7 blocks; the center set in startActive is left
            // as it is.
            scavengerLevel.getWorldBorder().setSize(6.0E7);
        }
        Holder<WorldClock> overworldClockHolder = server.registryAccess()
            .lookupOrThrow(Registries.WORLD_CLOCK)
            .getOrThrow(WorldClocks.OVERWORLD);
        // The clock is only unpaused, so the overworld resumes from noon.
        server.clockManager().setPaused(overworldClockHolder, false);

        if (sidebar != null) sidebar.clear();
        if (tracker != null) tracker.clear();

        // reset runs last, so the checks against state in the callers see IDLE once endEvent
        // returns.
        reset();
    }

    /**
     * The reward is chosen by position in the standings. If the explicit winner is not at index 0,
     * for example a completer with a lower score at index 2, then index 0 falls through to the
     * participation branch and the completer gets the third-place reward.
     */
    private void distributeRewards(ServerPlayer winner, List<Map.Entry<UUID, Integer>> standings) {
        OneBlockState modState = OneBlockState.get(server.overworld());

        for (int i = 0; i < standings.size(); i++) {
            UUID playerId = standings.get(i).getKey();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Offline players and players without saved data get nothing.
            if (player == null) continue;

            PlayerOneBlockData data = modState.getPlayerData(playerId);
            if (data == null) continue;

            boolean fullCompletion = tracker.hasFoundAll(playerId);
            int coins;
            String positionName;
            ChatFormatting color;

            if (i == 0 && winner != null && winner.getUUID().equals(playerId)) {
                coins = OneBlockConfig.get().events.scavengerHunt.rewards.first;
                positionName = "1st place";
                color = ChatFormatting.GOLD;
            } else if (i == 1) {
                coins = OneBlockConfig.get().events.scavengerHunt.rewards.second;
                positionName = "2nd place";
                color = ChatFormatting.YELLOW;
            } else if (i == 2) {
                coins = OneBlockConfig.get().events.scavengerHunt.rewards.third;
                positionName = "3rd place";
                color = ChatFormatting.WHITE;
            } else if (tracker.getFoundCount(playerId) > 0) {
                coins = OneBlockConfig.get().events.scavengerHunt.rewards.participation;
                positionName = "Participation";
                color = ChatFormatting.GREEN;
            } else {
                continue;
            }

            // Completion bonus
            if (fullCompletion) {
                coins += OneBlockConfig.get().events.scavengerHunt.completionBonus;
            }

            data.addCurrency(coins);
            // Marks the saved data as changed so the new balance gets written out.
            modState.setDirty();

            player.sendSystemMessage(Component.literal(positionName + "! +" + coins + " OneCoins")
                .withStyle(color)
                .append(fullCompletion
                    ? Component.literal(" (includes +" + OneBlockConfig.get().events.scavengerHunt.completionBonus + " completion bonus!)").withStyle(ChatFormatting.LIGHT_PURPLE)
                    : Component.empty())
                .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                    .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void restoreAllPlayers() {
        for (Map.Entry<UUID, PlayerEventState> entry : savedStates.entrySet()) {
            // Offline entries are skipped and then dropped by the clear below, so those players
            // are not restored later.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                sidebar.remove(player);
                entry.getValue().restore(player);
            }
        }
        savedStates.clear();
    }

    private void queuePregen(int centerChunkX, int centerChunkZ) {
        pregenQueue.clear();
        pregenDone = false;
        // The loops are half-open, so the center chunk is one in from the middle of the 32 by 32
        // square.
        for (int dx = -PREGEN_RADIUS_CHUNKS; dx < PREGEN_RADIUS_CHUNKS; dx++) {
            for (int dz = -PREGEN_RADIUS_CHUNKS; dz < PREGEN_RADIUS_CHUNKS; dz++) {
                pregenQueue.add(new int[]{centerChunkX + dx, centerChunkZ + dz});
            }
        }
        OneBlockMod.LOGGER.info("Queued {} chunks for pre-generation", pregenQueue.size());
    }

    private void processPregen() {
        if (pregenDone || scavengerLevel == null) return;

        // At 20 chunks per tick, the 1024 queued chunks take 52 ticks, about 2.6 seconds of the
        // announcement.
        int chunksPerTick = 20;
        for (int i = 0; i < chunksPerTick && !pregenQueue.isEmpty(); i++) {
            int[] coords = pregenQueue.poll();
            // getChunk loads or generates the chunk on the calling thread, which is why the work
            // is spread across ticks.
            scavengerLevel.getChunk(coords[0], coords[1]);
        }

        if (pregenQueue.isEmpty()) {
            pregenDone = true;
            OneBlockMod.LOGGER.info("Pre-generation complete for scavenger arena");
        }
    }

    private void setSpawnChunksForced(boolean forced) {
        // Does nothing if the dimension or spawn was never set, e.g. after a failed announcement.
        if (scavengerLevel == null || spawnPos == null) return;

        int centerChunkX = spawnPos.getX() >> 4;
        int centerChunkZ = spawnPos.getZ() >> 4;

        for (int dx = -FORCE_CHUNK_RADIUS; dx <= FORCE_CHUNK_RADIUS; dx++) {
            for (int dz = -FORCE_CHUNK_RADIUS; dz <= FORCE_CHUNK_RADIUS; dz++) {
                scavengerLevel.setChunkForced(
                    centerChunkX + dx, centerChunkZ + dz, forced
                );
            }
        }
    }

    /**
     * Clears only the state, timers and joined set; savedStates, tracker and sidebar are cleared
     * by their own callers.
     */
    private void reset() {
        state = State.IDLE;
        ticksRemaining = 0;
        joinedPlayers.clear();
        scanTickCounter = 0;
        reminderTickCounter = 0;
    }

    private String formatTime(int totalSeconds) {
        // For example, 125 seconds gives "2:05", with the seconds padded to two digits.
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    /**
     * Sends to every online player, whether they joined or not; it does nothing before a server
     * has been stored.
     */
    private void broadcastAll(Component message) {
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * Sends only to joined players who are online.
     */
    private void broadcastParticipants(Component message) {
        for (UUID playerId : joinedPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                player.sendSystemMessage(message);
            }
        }
    }
}
