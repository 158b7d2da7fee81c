/*
 * Runs a timed search game on the server. An announce phase collects joiners. A countdown phase
 * then builds a dungeon arena far from normal play, saves each joiner's state, hands out a kit and
 * teleports them. An active phase follows, in which a boss bar timer, a compass and particles
 * guide each player to their own assigned target blocks. The server-driven tick() moves one state
 * field through the phases, while the break, death, respawn and disconnect callbacks update the
 * shared joined, eliminated and saved-state collections. The round ends on a full find, a last
 * survivor, timeout or forceEnd, and endEvent ranks, restores, pays out, queues demolition and
 * resets to IDLE.
 */
package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Block Hunt mini-game event.
 * Players spawn in a procedural dungeon arena and search for hidden blocks
 * within a time limit. A compass helps locate targets.
 * First to find all targets wins. Last alive wins on death.
 */
public class BlockHuntEvent implements GameEvent {

    /**
     * Phases of one run; ENDING is set only inside endEvent, which calls reset() before returning,
     * so tick() never runs while in it.
     */
    public enum State {
        IDLE,
        ANNOUNCING,
        COUNTDOWN,
        ACTIVE,
        ENDING
    }

    // ---- Config values ----
    private static int announceTicks() { return OneBlockConfig.get().events.blockHunt.announceSeconds * 20; }
    /**
     * Config values are read on every call rather than cached, and seconds are multiplied by the
     * 20 server ticks per second, so 10 countdown seconds give 200 ticks.
     */
    private static int countdownTicks() { return OneBlockConfig.get().events.blockHunt.countdownSeconds * 20; }
    private static int roundDurationTicks() { return OneBlockConfig.get().events.blockHunt.durationSeconds * 20; }
    /**
     * Targets TargetTracker assigns to each player; also reported in the start log line.
     */
    private static int targetsPerPlayer() { return OneBlockConfig.get().events.blockHunt.targetsPerPlayer; }
    /**
     * Required join count, checked both when the announcement expires and in forceStart.
     */
    private static int minPlayers() { return OneBlockConfig.get().events.blockHunt.minPlayers; }
    /**
     * Passed to ArenaGenerator as its width, depth and floor count.
     */
    private static final int GRID_WIDTH = 4;
    private static final int GRID_DEPTH = 4;
    private static final int FLOORS = 1;
    /**
     * Passed to CompassTracker as its update interval; 10 ticks is half a second.
     */
    private static final int COMPASS_UPDATE_TICKS = 10; // Update compass every 0.5 seconds
    /**
     * Compared against particleTickCounter, so at 20 each active player gets their target
     * particles once a second.
     */
    private static final int PARTICLE_UPDATE_TICKS = 20; // Refresh target particles every second

    // Far-away arena location
    private static final BlockPos ARENA_ORIGIN = new BlockPos(0, 64, 50000);

    // ---- State ----
    private State state = State.IDLE;
    /**
     * Shared by the announce, countdown and active phases, each setting its own start value;
     * setTicksRemaining lets outside code shorten or lengthen the current phase.
     */
    private int ticksRemaining = 0;
    /**
     * Advanced only in tickActive and zeroed at countdown start and in reset().
     */
    private int particleTickCounter = 0;

    // Participants
    private final Set<UUID> joinedPlayers = new HashSet<>();
    /**
     * Holds each teleported player's pre-event state. An entry appears only in startCountdown and
     * leaves when the player is restored, stashed or handed to a respawn task.
     */
    private final Map<UUID, PlayerEventState> savedStates = new HashMap<>();
    /**
     * Players out of the round: they count against the last-survivor check, are left out of
     * rankings and rewards, and their saved state is stashed instead of restored at the end.
     */
    private final Set<UUID> eliminated = new HashSet<>();

    // Arena
    private ArenaGenerator arena;
    /**
     * Created fresh in startCountdown together with the arena; endEvent still reads found counts
     * from it for rankings before clearing it.
     */
    private TargetTracker targetTracker;
    private CompassTracker compassTracker;
    /**
     * Position returned by arena.generate and used as every participant's teleport point.
     */
    private BlockPos spawnPos;

    // Boss bar timer
    private ServerBossEvent bossBar;

    // Server reference
    private MinecraftServer server;

    // ====== GameEvent lifecycle ======

    @Override
    public void startAnnouncement(MinecraftServer server) {
        // The server reference is kept because every later tick, lookup and broadcast goes through
        // it, so this call must come before the others.
        this.server = server;
        this.state = State.ANNOUNCING;
        this.ticksRemaining = announceTicks();
        // Clearing here keeps players from a previous run out of this one; reset() does not touch
        // savedStates, so it is also cleared here.
        this.joinedPlayers.clear();
        this.savedStates.clear();
        this.eliminated.clear();

        // Integer division, so a tick count that is not a multiple of 20 is rounded down to whole
        // seconds.
        broadcastAll(Component.literal("Block Hunt starting in " + announceTicks() / 20 + " seconds!")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Use /oneblock event join to play!")
            .withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public boolean addPlayer(UUID playerId) {
        // Joining works only while announcing; Set.add returns false for a player who already
        // joined.
        if (state != State.ANNOUNCING) return false;
        return joinedPlayers.add(playerId);
    }

    @Override
    public void removePlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        joinedPlayers.remove(uuid);
        // A saved state exists only after the countdown teleport, so a player leaving during the
        // announcement is just dropped from the join set.
        PlayerEventState saved = savedStates.remove(uuid);
        if (saved != null) {
            saved.restore(player);
            eliminated.add(uuid); // treat as eliminated
        }
        // The boss bar is null until the countdown starts.
        if (bossBar != null) bossBar.removePlayer(player);
    }

    @Override
    public void onPlayerDisconnect(UUID playerId) {
        joinedPlayers.remove(playerId);
        // The player's saved state stays in savedStates, so at the end restoreAllPlayers sees them
        // as eliminated and stashes it with EventManager instead of restoring an offline player.
        eliminated.add(playerId); // logs out = eliminated
    }

    // ====== Per-tick ======

    @Override
    public void tick() {
        // IDLE and ENDING have no case, so a tick in either does nothing.
        switch (state) {
            case ANNOUNCING -> tickAnnouncing();
            case COUNTDOWN -> tickCountdown();
            case ACTIVE -> tickActive();
        }
    }

    private void tickAnnouncing() {
        ticksRemaining--;

        // Periodic reminders at specific times
        if (ticksRemaining == 300 || ticksRemaining == 100) {
            int remainingSeconds = ticksRemaining / 20;
            broadcastAll(Component.literal("Block Hunt starts in " + remainingSeconds + " seconds! ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal("/oneblock event join")
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.UNDERLINE)));
        }

        if (ticksRemaining <= 0) {
            // A cancelled round goes straight to IDLE without building an arena or teleporting
            // anyone.
            if (joinedPlayers.size() < minPlayers()) {
                broadcastAll(Component.literal("Block Hunt cancelled — not enough players! (need " + minPlayers() + ")")
                    .withStyle(ChatFormatting.RED));
                reset();
                return;
            }
            startCountdown();
        }
    }

    private void startCountdown() {
        state = State.COUNTDOWN;
        ticksRemaining = countdownTicks();

        ServerLevel world = server.overworld();

        // Select theme and generate arena
        Random rng = new Random();
        // One Random drives both the palette choice and the arena generation.
        RoomTemplateRegistry.ThemePalette palette = RoomTemplateRegistry.getRandomPalette(rng);

        arena = new ArenaGenerator(GRID_WIDTH, GRID_DEPTH, FLOORS, ARENA_ORIGIN, palette, rng);
        // Generation places the arena blocks in the overworld and returns the spawn point.
        spawnPos = arena.generate(world);

        // Set up tracking
        targetTracker = new TargetTracker(targetsPerPlayer());
        compassTracker = new CompassTracker(targetTracker, COMPASS_UPDATE_TICKS);
        particleTickCounter = 0;

        // Save states and teleport participants
        List<UUID> validPlayers = new ArrayList<>(joinedPlayers);
        // Iterating a copy lets offline players be removed from joinedPlayers inside the loop
        // without a ConcurrentModificationException.
        for (UUID uuid : validPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                joinedPlayers.remove(uuid);
                continue;
            }

            // Save state
            PlayerEventState saved = PlayerEventState.saveAndPrepare(player);
            // The state is saved before giveEventKit runs, so the kit items are added only after
            // the snapshot is taken.
            savedStates.put(uuid, saved);

            // Give event kit
            giveEventKit(player);

            // Teleport to arena
            player.teleportTo(world, spawnPos.getX() + 0.5, spawnPos.getY(),
                spawnPos.getZ() + 0.5, Set.of(), 0, 0, false);
        }

        // Assign targets
        targetTracker.assignTargets(validPlayers, arena.getValidTargetPositions());

        // Create boss bar
        bossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("Block Hunt").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
        // Only players still in joinedPlayers after the offline pruning are added to the boss bar.
        for (UUID uuid : joinedPlayers) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) bossBar.addPlayer(p);
        }

        // Announce
        broadcastParticipants(Component.literal("GET READY!")
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    private void tickCountdown() {
        ticksRemaining--;
        // The +1 makes the shown number count down to 1 rather than 0. With 100 countdown ticks,
        // the tick that leaves 80 shows 5, then 60 shows 4, 40 shows 3, 20 shows 2, and 0 shows 1
        // with the hunt starting on that same tick.
        int remainingSeconds = (ticksRemaining / 20) + 1;

        // Flash countdown every second
        if (ticksRemaining % 20 == 0 && remainingSeconds > 0) {
            // Only the last three seconds get distinct colors; earlier ones are white.
            ChatFormatting color = switch (remainingSeconds) {
                case 3 -> ChatFormatting.RED;
                case 2 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GREEN;
                default -> ChatFormatting.WHITE;
            };
            broadcastParticipants(Component.literal(String.valueOf(remainingSeconds))
                .withStyle(color, ChatFormatting.BOLD));
        }

        if (ticksRemaining <= 0) {
            startHunt();
        }
    }

    private void startHunt() {
        state = State.ACTIVE;
        ticksRemaining = roundDurationTicks();

        broadcastParticipants(Component.literal("GO! Find the hidden targets!")
            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        // Resets the bar title before the first active tick replaces it with the running time.
        bossBar.setName(Component.literal("Block Hunt")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        OneBlockMod.LOGGER.info("Block Hunt started with {} players, {} targets each",
            joinedPlayers.size(), targetsPerPlayer());
    }

    private void tickActive() {
        ticksRemaining--;

        // Update boss bar
        float progress = Math.max(0, (float) ticksRemaining / roundDurationTicks());
        bossBar.setProgress(progress);
        // For example, 1219 ticks gives 60 seconds, shown as 1:00.
        int seconds = ticksRemaining / 20;
        bossBar.setName(Component.literal("Block Hunt - " + formatTime(seconds))
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // Change boss bar color as time runs low
        if (seconds <= 30) {
            // The bar starts yellow, so the red switch at 30 seconds or less is the visible change
            // and the yellow branch only re-sets the start color.
            bossBar.setColor(BossEvent.BossBarColor.RED);
        } else if (seconds <= 60) {
            bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }

        // Get active (non-eliminated) participants
        List<ServerPlayer> activePlayers = getActiveParticipants();

        // Update compass
        compassTracker.tick(activePlayers);

        // Update target particles periodically
        particleTickCounter++;
        // Counts ticks up to PARTICLE_UPDATE_TICKS, then wraps to zero and sends particles.
        if (particleTickCounter >= PARTICLE_UPDATE_TICKS) {
            particleTickCounter = 0;
            for (ServerPlayer player : activePlayers) {
                targetTracker.sendTargetParticles(player);
            }
        }

        // Time's up
        if (ticksRemaining <= 0) {
            // A null winner makes endEvent use the top of the rankings.
            endEvent(null);
        }
    }

    // ====== Block interaction ======

    @Override
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        // Outside an active round, and for players who never joined, false is returned so the
        // event does not claim the break.
        if (state != State.ACTIVE) return false;
        if (!joinedPlayers.contains(player.getUUID())) return false;

        UUID playerId = player.getUUID();

        // Targets are per player, so breaking a block assigned to someone else counts as a miss.
        if (targetTracker.isTarget(playerId, pos)) {
            targetTracker.markFound(playerId, pos);
            // Counts are read after marking so the message includes this find; the third of five
            // shows 3/5.
            int found = targetTracker.getFoundCount(playerId);
            int total = targetTracker.getTotalTargets(playerId);

            // Announce to all participants
            String playerName = player.getName().getString();
            broadcastParticipants(Component.literal(playerName + " found a target! ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(found + "/" + total)
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)));

            // Check win condition
            if (targetTracker.hasFoundAll(playerId)) {
                // After endEvent the state is IDLE, but true is still returned for this break.
                endEvent(player);
            }

            return true; // Always cancel block break during event
        }

        return true; // Cancel breaking non-target blocks too
    }

    // ====== Death ======

    @Override
    public void onPlayerDeath(ServerPlayer player) {
        if (state != State.ACTIVE) return;
        if (!joinedPlayers.contains(player.getUUID())) return;

        // The dead player stays in joinedPlayers, so they remain a participant while being
        // excluded from survivor counts and rankings.
        eliminated.add(player.getUUID());

        // Clear event inventory
        player.getInventory().clearContent();
        if (bossBar != null) bossBar.removePlayer(player);

        broadcastParticipants(Component.literal(player.getName().getString() + " was eliminated!")
            .withStyle(ChatFormatting.RED));

        // Check if only one player remains
        long remaining = joinedPlayers.stream()
            .filter(id -> !eliminated.contains(id))
            .count();

        if (remaining <= 1) {
            // Find the winner
            ServerPlayer winner = joinedPlayers.stream()
                .filter(id -> !eliminated.contains(id))
                .map(id -> server.getPlayerList().getPlayer(id))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
            endEvent(winner);
        }
    }

    @Override
    public void onPlayerRespawn(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Only eliminated players are restored on respawn. Removing the entry now keeps
        // restoreAllPlayers from handling it again.
        if (!eliminated.contains(uuid)) return;

        // Defer restoration to a later server task
        PlayerEventState saved = savedStates.remove(uuid);
        // The restore is queued as a server task, and it looks the player up by UUID again when it
        // runs instead of using the object passed in.
        server.execute(() -> {
            ServerPlayer safePlayer = server.getPlayerList().getPlayer(uuid);
            if (safePlayer != null && saved != null) {
                saved.restore(safePlayer);
            }
        });
    }

    // ====== End event ======

    private void endEvent(ServerPlayer explicitWinner) {
        state = State.ENDING;

        // Calculate rankings by targets found
        List<Map.Entry<UUID, Integer>> rankings = new ArrayList<>();
        for (UUID uuid : joinedPlayers) {
            // Counting found targets only for survivors means a last-survivor end ranks just that
            // one player.
            if (eliminated.contains(uuid)) continue; // eliminated players are not ranked
            rankings.add(Map.entry(uuid, targetTracker.getFoundCount(uuid)));
        }
        // Sort by found count descending (ties keep iteration order)
        rankings.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        // Determine winner
        ServerPlayer winner = explicitWinner;
        // When time runs out, the top-ranked survivor wins even with zero finds, for example when
        // every survivor has found nothing.
        if (winner == null && !rankings.isEmpty()) {
            winner = server.getPlayerList().getPlayer(rankings.getFirst().getKey());
        }

        // Announce results
        broadcastAll(Component.literal("=== BLOCK HUNT RESULTS ===")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        if (winner != null) {
            broadcastAll(Component.literal("Winner: " + winner.getName().getString() + "!")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        }

        // Only the top three are listed, each with their own total target count from the tracker.
        for (int i = 0; i < Math.min(3, rankings.size()); i++) {
            UUID uuid = rankings.get(i).getKey();
            int found = rankings.get(i).getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            // An offline player is shown as ??? in the results.
            String name = p != null ? p.getName().getString() : "???";
            int total = targetTracker.getTotalTargets(uuid);
            ChatFormatting color = switch (i) {
                case 0 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GRAY;
                case 2 -> ChatFormatting.DARK_RED;
                default -> ChatFormatting.WHITE;
            };
            broadcastAll(Component.literal("#" + (i + 1) + " ")
                .withStyle(color, ChatFormatting.BOLD)
                .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" — " + found + "/" + total + " targets")
                    .withStyle(ChatFormatting.GRAY)));
        }

        // Restore all players
        restoreAllPlayers();

        // Distribute OneCoins rewards
        distributeRewards(winner, rankings);

        // Clean up
        if (bossBar != null) {
            // Detaching all players before nulling the reference removes the bar from their
            // screens.
            bossBar.removeAllPlayers();
            bossBar = null;
        }

        ServerLevel world = server.overworld();
        if (arena != null) {
            // Demolition is queued as a server task rather than run inline. The arena is copied to
            // a local and the field cleared, so a following hunt can set its own.
            ArenaGenerator oldArena = arena;
            arena = null;
            // The world is captured before the task is queued, and clearing the arena field here
            // lets a following hunt set its own.
            server.execute(() -> oldArena.demolish(world));
        }

        // The trackers are cleared only after rankings and the results above have read them.
        targetTracker.clear();
        compassTracker.reset();

        reset();
    }

    private void distributeRewards(ServerPlayer winner, List<Map.Entry<UUID, Integer>> rankings) {
        // Currency lives in the OneBlockState attached to the overworld.
        OneBlockState modState = OneBlockState.get(server.overworld());

        // Only ranked survivors are paid, so eliminated players receive no reward; offline players
        // and players without data are skipped.
        for (int i = 0; i < rankings.size(); i++) {
            UUID uuid = rankings.get(i).getKey();
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p == null) continue;

            PlayerOneBlockData data = modState.getPlayerData(uuid);
            if (data == null) continue;

            int coins;
            String label;
            ChatFormatting color;

            // First-place coins require rank 0 to be the winner as well. Otherwise index 0 matches
            // neither the 1 nor the 2 branch and gets the participation amount.
            if (i == 0 && winner != null && winner.getUUID().equals(uuid)) {
                coins = OneBlockConfig.get().events.blockHunt.rewards.first;
                label = "1st place";
                color = ChatFormatting.GOLD;
            } else if (i == 1) {
                coins = OneBlockConfig.get().events.blockHunt.rewards.second;
                label = "2nd place";
                color = ChatFormatting.YELLOW;
            } else if (i == 2) {
                coins = OneBlockConfig.get().events.blockHunt.rewards.third;
                label = "3rd place";
                color = ChatFormatting.WHITE;
            } else {
                coins = OneBlockConfig.get().events.blockHunt.rewards.participation;
                label = "Participation";
                color = ChatFormatting.GREEN;
            }

            data.addCurrency(coins);
            // Marking the state dirty makes the server save the new balance.
            modState.setDirty();
            p.sendSystemMessage(Component.literal(label + "! +" + coins + " OneCoins")
                .withStyle(color)
                .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                    .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void restoreAllPlayers() {
        for (var entry : savedStates.entrySet()) {
            // Eliminated players: stash for login restoration instead
            if (eliminated.contains(entry.getKey())) {
                // Players who already respawned had their entry removed in onPlayerRespawn, so
                // only those still unrestored are stashed here.
                EventManager.getInstance().stashOrphanedState(entry.getKey(), entry.getValue());
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().restore(player);
            }
        }
        // Clearing afterwards prevents a later forceEnd or new round from restoring the same
        // states again.
        savedStates.clear();
    }

    // ====== Equipment ======

    private void giveEventKit(ServerPlayer player) {
        player.getInventory().add(new ItemStack(Items.IRON_SWORD, 1));
        player.getInventory().add(new ItemStack(Items.TORCH, 5));
        player.getInventory().add(new ItemStack(Items.COMPASS, 1));
        player.getInventory().add(new ItemStack(Items.LEATHER_HELMET, 1));
        player.getInventory().add(new ItemStack(Items.LEATHER_CHESTPLATE, 1));
        player.getInventory().add(new ItemStack(Items.LEATHER_LEGGINGS, 1));
        player.getInventory().add(new ItemStack(Items.LEATHER_BOOTS, 1));
    }

    // ====== Helpers ======

    private void reset() {
        // Leaves savedStates, trackers and the server reference alone; callers restore or stash
        // saved states before calling this.
        state = State.IDLE;
        ticksRemaining = 0;
        joinedPlayers.clear();
        eliminated.clear();
        particleTickCounter = 0;
    }

    private List<ServerPlayer> getActiveParticipants() {
        List<ServerPlayer> result = new ArrayList<>();
        // Skips both eliminated and offline players, so the compass and particles go only to those
        // still hunting.
        for (UUID uuid : joinedPlayers) {
            if (eliminated.contains(uuid)) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) result.add(p);
        }
        return result;
    }

    private void broadcastAll(Component message) {
        // The server is null until the first startAnnouncement.
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    private void broadcastParticipants(Component message) {
        for (UUID uuid : joinedPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) player.sendSystemMessage(message);
        }
    }

    /**
     * For example, 75 seconds is shown as 1:15.
     */
    private String formatTime(int totalSeconds) {
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    // ====== Accessors ======

    @Override
    public String getEventType() {
        return "blockhunt";
    }

    @Override
    public String getDisplayName() {
        return "Block Hunt";
    }

    @Override
    public boolean isJoinable() {
        return state == State.ANNOUNCING;
    }

    public State getState() {
        return state;
    }

    @Override
    public boolean isActive() {
        return state == State.ACTIVE;
    }

    @Override
    public boolean isRunning() {
        // ANNOUNCING, COUNTDOWN, ACTIVE and ENDING all count as running.
        return state != State.IDLE;
    }

    @Override
    public int getPlayerCount() {
        return joinedPlayers.size();
    }

    @Override
    public boolean isParticipant(UUID playerId) {
        return joinedPlayers.contains(playerId);
    }

    @Override
    public boolean isEliminated(UUID playerId) {
        return eliminated.contains(playerId);
    }

    @Override
    public PlayerEventState getSavedState(UUID playerId) {
        return savedStates.get(playerId);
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
    public void forceEnd() {
        // Only an ACTIVE event produces results and rewards. Other running states just restore
        // saved players, remove any arena built for the countdown and go idle.
        if (state == State.ACTIVE) {
            endEvent(null);
        } else if (state != State.IDLE) {
            restoreAllPlayers();
            if (bossBar != null) {
                bossBar.removeAllPlayers();
                bossBar = null;
            }
            if (arena != null) {
                ArenaGenerator oldArena = arena;
                arena = null;
                ServerLevel world = server.overworld();
                server.execute(() -> oldArena.demolish(world));
                // The target tracker is created together with the arena, so it is cleared only
                // when an arena was built.
                targetTracker.clear();
            }
            reset();
        }
    }

    @Override
    public boolean forceStart() {
        // Skips the rest of the announcement but still enforces the minimum player count; on
        // failure nothing changes and the announcement continues.
        if (state != State.ANNOUNCING) return false;
        if (joinedPlayers.size() < minPlayers()) return false;
        startCountdown();
        return true;
    }

    public int getMinPlayers() {
        return minPlayers();
    }
}
