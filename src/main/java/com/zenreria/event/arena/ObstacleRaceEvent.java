/*
 * Runs an obstacle race as a state machine driven once per tick by tick(). The phases are
 * announcement, then countdown, then the active race, and ENDING falls straight back to IDLE
 * through reset. Each phase counts down the shared ticksRemaining and, at zero, calls the next
 * phase's start method. startCountdown picks segments from RaceSegmentRegistry, builds the course
 * with CourseGenerator, builds a CheckpointTracker from the course's checkpoints and finish zone,
 * and saves and teleports each player. During the race, death and respawn hooks send players back
 * to their last checkpoint. endRace ranks players through the tracker, restores their saved
 * states, pays rewards and demolishes the course after a delay.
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
import net.minecraft.world.level.GameType;

/**
 * Obstacle Race game mode: a timed parkour race where players respawn at checkpoints.
 *
 * <p>Arena layout (at y=64, x=0, z=150000):
 * <pre>
 * Start Gate → [Segment 1] → Checkpoint → [Segment 2] → Checkpoint → ... → Finish Zone
 * </pre>
 */
public class ObstacleRaceEvent implements GameEvent {

    /**
     * Each of these helpers reads the config again on every call and converts seconds to ticks at
     * 20 per second, so a 30 second announcement gives 600 ticks.
     */
    private static int announceTicks() { return OneBlockConfig.get().events.obstacleRace.announceSeconds * 20; }
    private static int countdownTicks() { return OneBlockConfig.get().events.obstacleRace.countdownSeconds * 20; }
    private static int raceDurationTicks() { return OneBlockConfig.get().events.obstacleRace.durationSeconds * 20; }
    private static int minPlayers() { return OneBlockConfig.get().events.obstacleRace.minPlayers; }
    private static int segmentCount() { return OneBlockConfig.get().events.obstacleRace.segmentCount; }

    /**
     * ENDING lasts only during endRace, because endRace finishes with reset(), which sets IDLE
     * again.
     */
    public enum State { IDLE, ANNOUNCING, COUNTDOWN, ACTIVE, ENDING }

    /**
     * CourseGenerator receives this as the course origin, and CheckpointTracker receives its Y
     * value of 64.
     */
    private static final BlockPos ARENA_ORIGIN = new BlockPos(0, 64, 150000);
    /**
     * This is how many times the invulnerability task must run before it clears invulnerability.
     * Each run is one pass through the server's task queue.
     */
    private static final int RESPAWN_INVULNERABILITY_TICKS = 40;

    private State state = State.IDLE;
    /**
     * Each phase start overwrites this value, so it always counts down the current phase only.
     */
    private int ticksRemaining;

    /**
     * The participant set is cleared in startAnnouncement and reset, and it only grows while state
     * is ANNOUNCING.
     */
    private final Set<UUID> joinedPlayers = new HashSet<>();
    /**
     * These are pre-event player snapshots taken in startCountdown. Entries are consumed by
     * removePlayer, by elimination handling in onPlayerRespawn and by restoreAllPlayers.
     */
    private final Map<UUID, PlayerEventState> savedStates = new HashMap<>();
    /**
     * Eliminated players are skipped by getActiveParticipants. On respawn or at the end of the
     * race, they get their saved state back instead of a checkpoint.
     */
    private final Set<UUID> eliminated = new HashSet<>();

    /**
     * These three fields stay null until startCountdown builds the course. After that they hold
     * the generator, the tracker and the generated layout.
     */
    private CourseGenerator courseGenerator;
    private CheckpointTracker checkpointTracker;
    private CourseGenerator.CourseData courseData;

    private ServerBossEvent bossBar;
    private MinecraftServer server;

    @Override
    public void startAnnouncement(MinecraftServer server) {
        // The server reference must be stored here because every later broadcast, player lookup
        // and world access goes through it.
        this.server = server;
        this.state = State.ANNOUNCING;
        this.ticksRemaining = announceTicks();
        this.joinedPlayers.clear();
        // Clearing these here keeps participants, snapshots and eliminations from a previous run
        // out of the new announcement.
        this.savedStates.clear();
        this.eliminated.clear();

        broadcastAll(Component.literal("Obstacle Race starting in " + announceTicks() / 20 + " seconds!")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Use /oneblock event join to play!")
                .withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public boolean addPlayer(UUID playerId) {
        if (state != State.ANNOUNCING) return false;
        // Set.add returns false for a player who has already joined, so a second join attempt
        // reports failure.
        return joinedPlayers.add(playerId);
    }

    @Override
    public void removePlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        joinedPlayers.remove(uuid);
        // A snapshot only exists once the countdown has started, so a player who leaves during the
        // announcement has nothing restored.
        PlayerEventState saved = savedStates.remove(uuid);
        if (saved != null) saved.restore(player);
        if (checkpointTracker != null) {
            checkpointTracker.removePlayer(uuid);
        }
        if (bossBar != null) bossBar.removePlayer(player);
    }

    @Override
    public void onPlayerDisconnect(UUID playerId) {
        // No player object is available here, so the saved state stays in savedStates for
        // restoreAllPlayers or getSavedState to use later.
        joinedPlayers.remove(playerId);
        if (checkpointTracker != null) {
            checkpointTracker.removePlayer(playerId);
        }
    }

    @Override
    public void tick() {
        switch (state) {
            case ANNOUNCING -> tickAnnouncing();
            case COUNTDOWN  -> tickCountdown();
            case ACTIVE     -> tickActive();
            default -> {}
        }
    }

    private void tickAnnouncing() {
        ticksRemaining--;

        // The reminders go out at 300 and 100 ticks remaining, which is 15 and 5 seconds. They
        // only appear if the announcement is longer than those marks.
        if (ticksRemaining == 300 || ticksRemaining == 100) {
            int secs = ticksRemaining / 20;
            broadcastAll(Component.literal("Obstacle Race starts in " + secs + " seconds! ")
                    .withStyle(ChatFormatting.AQUA)
                    .append(Component.literal("/oneblock event join")
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.UNDERLINE)));
        }

        if (ticksRemaining <= 0) {
            // With minPlayers at 2 and a single joiner, the race is cancelled and returns to IDLE
            // before any course is built.
            if (joinedPlayers.size() < minPlayers()) {
                broadcastAll(Component.literal("Obstacle Race cancelled — not enough players! (need " + minPlayers() + ")")
                        .withStyle(ChatFormatting.RED));
                reset();
                return;
            }
            startCountdown();
        }
    }

    /**
     * The order of steps matters here. The course must exist before the tracker, because the
     * tracker is built from its checkpoints. Each player must be registered with the tracker
     * before racing.
     */
    private void startCountdown() {
        state = State.COUNTDOWN;
        ticksRemaining = countdownTicks();

        ServerLevel world = server.overworld();
        // The same Random drives both segment selection and course generation.
        Random random = new Random();

        // Pick a random course
        List<RaceSegment> segments = RaceSegmentRegistry.selectCourse(segmentCount(), random);

        // Generate the arena
        courseGenerator = new CourseGenerator(ARENA_ORIGIN, segments, random);
        courseData = courseGenerator.generate(world);

        // Create checkpoint tracker
        checkpointTracker = new CheckpointTracker(courseData.checkpoints(),
                courseData.finishZoneMin(), courseData.finishZoneMax(), ARENA_ORIGIN.getY());

        // Teleport players and prepare them
        List<UUID> participants = new ArrayList<>(joinedPlayers);
        // The loop runs over a copy because it removes offline players from joinedPlayers as it
        // goes, and removing from the set being iterated would break the iteration.
        for (UUID uuid : participants) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                joinedPlayers.remove(uuid);
                continue;
            }

            // The snapshot is taken here, before this loop sets adventure mode and teleports the
            // player.
            PlayerEventState savedState = PlayerEventState.saveAndPrepare(player);
            savedStates.put(uuid, savedState);
            player.setGameMode(GameType.ADVENTURE);

            BlockPos startPos = courseData.startPos();
            // Adding 0.5 to X and Z places the player at the centre of the start block.
            player.teleportTo(world, startPos.getX() + 0.5, startPos.getY(), startPos.getZ() + 0.5,
                    Set.of(), 0, 0, false);

            // Register as initial spawn point
            checkpointTracker.addPlayer(uuid);
        }

        // Create boss bar
        bossBar = new ServerBossEvent(
                UUID.randomUUID(),
                Component.literal("Obstacle Race").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                BossEvent.BossBarColor.BLUE,
                BossEvent.BossBarOverlay.PROGRESS
        );
        // This loop runs after the pruning loop, so the boss bar only gets players who were online
        // at countdown start.
        for (UUID uuid : joinedPlayers) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) bossBar.addPlayer(p);
        }

        // Announce countdown
        broadcastParticipants(Component.literal("GET READY!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    private void tickCountdown() {
        ticksRemaining--;
        // The value is decremented first, so with a 60 tick countdown the numbers appear at 40, 20
        // and 0 remaining. Those compute to 3, 2 and 1, and at 0 startRace runs on the same tick
        // as the "1".
        int secondsLeft = (ticksRemaining / 20) + 1;

        if (ticksRemaining % 20 == 0 && secondsLeft > 0) {
            ChatFormatting color = switch (secondsLeft) {
                case 3 -> ChatFormatting.RED;
                case 2 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GREEN;
                default -> ChatFormatting.WHITE;
            };
            broadcastParticipants(Component.literal(String.valueOf(secondsLeft))
                    .withStyle(color, ChatFormatting.BOLD));
        }

        if (ticksRemaining <= 0) {
            startRace();
        }
    }

    private void startRace() {
        state = State.ACTIVE;
        ticksRemaining = raceDurationTicks();

        // Remove start gate
        ServerLevel world = server.overworld();
        // The start gate blocks are removed only now, so players cannot leave the start area
        // during the countdown.
        courseGenerator.removeStartGate(world);

        broadcastParticipants(Component.literal("GO! Race to the finish!")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        OneBlockMod.LOGGER.info("Obstacle Race started with {} players, {} segments",
                joinedPlayers.size(), segmentCount());
    }

    private void tickActive() {
        ticksRemaining--;

        // With a 6000 tick race and 3000 ticks left, progress is 0.5. Math.max keeps the value
        // from going below 0.
        float progress = Math.max(0, (float) ticksRemaining / raceDurationTicks());
        bossBar.setProgress(progress);
        int timeSeconds = ticksRemaining / 20;
        bossBar.setName(Component.literal("Obstacle Race - " + formatTime(timeSeconds))
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));

        // The bar starts blue and turns yellow at 60 seconds and red at 30. Nothing here sets it
        // back to blue.
        if (timeSeconds <= 30) {
            bossBar.setColor(BossEvent.BossBarColor.RED);
        } else if (timeSeconds <= 60) {
            bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }

        // Check checkpoints
        List<ServerPlayer> activePlayers = getActiveParticipants();
        // The tracker only sees online, non-eliminated participants.
        checkpointTracker.tick(activePlayers);

        // Check win condition: all online players finished
        long onlineParticipants = joinedPlayers.stream()
                .filter(uuid -> server.getPlayerList().getPlayer(uuid) != null)
                .count();
        // The race ends early once the finished count reaches the number of online participants.
        // If every participant is offline, the count is 0 and only the timer can end the race.
        if (onlineParticipants > 0 && checkpointTracker.getFinishedCount() >= onlineParticipants) {
            endRace();
            return;
        }

        if (ticksRemaining <= 0) {
            endRace();
        }
    }

    @Override
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        // Cannot break blocks in Obstacle Race
        if (state != State.ACTIVE && state != State.COUNTDOWN) return false;
        // This returns true only for a participant while the state is COUNTDOWN or ACTIVE. Any
        // other state, or a non-participant, gives false.
        return joinedPlayers.contains(player.getUUID());
    }

    @Override
    public void onPlayerDeath(ServerPlayer player) {
        // Deaths before the race starts are not counted as falls.
        if (state != State.ACTIVE) return;
        if (!joinedPlayers.contains(player.getUUID())) return;

        UUID uuid = player.getUUID();

        // Record the fall
        checkpointTracker.onPlayerDeath(uuid);

        // Clear inventory (no items transfer in this mode)
        player.getInventory().clearContent();

        // The player is taken off the boss bar here, and the respawn handler adds them back.
        if (bossBar != null) bossBar.removePlayer(player);
    }

    @Override
    public void onPlayerRespawn(ServerPlayer player) {
        // The teleport and the stat reset are queued with server.execute. Inside the task the
        // player is looked up again by UUID, so it acts on whichever player object is registered
        // when it runs.
        UUID uuid = player.getUUID();
        if (!joinedPlayers.contains(uuid)) return;

        // Check if eliminated
        if (eliminated.contains(uuid)) {
            PlayerEventState saved = savedStates.remove(uuid);
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null && saved != null) saved.restore(p);
            });
            return;
        }

        // No course yet (e.g. still announcing)
        if (checkpointTracker == null) return;

        // Teleport to last checkpoint
        BlockPos checkpoint = checkpointTracker.getLastCheckpoint(uuid);
        // A player with no recorded checkpoint is left at the normal respawn point.
        if (checkpoint == null) return;

        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p == null) return;

            ServerLevel world = server.overworld();
            p.teleportTo(world, checkpoint.getX() + 0.5, checkpoint.getY(), checkpoint.getZ() + 0.5,
                    Set.of(), 0, 0, false);
            p.setGameMode(GameType.ADVENTURE);
            p.setHealth(20.0f);
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(5.0f);

            // Grant temporary invulnerability
            p.setInvulnerable(true);

            // Re-add to boss bar
            if (bossBar != null) bossBar.addPlayer(p);
        });

        // Schedule invulnerability removal
        scheduleInvulnerabilityRemoval(uuid);
    }

    /**
     * The counter is held in a one-element array so the anonymous Runnable can change it. Each run
     * decrements it and queues itself again, and at zero it clears invulnerability if the player
     * is online.
     */
    private void scheduleInvulnerabilityRemoval(UUID uuid) {
        // Counter-based runnable that re-queues itself until the counter runs out
        final int[] counter = {RESPAWN_INVULNERABILITY_TICKS};
        Runnable removeInvuln = new Runnable() {
            @Override
            public void run() {
                counter[0]--;
                if (counter[0] <= 0) {
                    ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                    if (p != null) {
                        p.setInvulnerable(false);
                    }
                } else {
                    // Re-schedule on the server
                    server.execute(this);
                }
            }
        };
        server.execute(removeInvuln);
    }

    @Override
    public boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) {
        if (state != State.ACTIVE && state != State.COUNTDOWN) return false;
        // This returns true if either the attacker or the victim is a participant, in COUNTDOWN or
        // ACTIVE only.
        return joinedPlayers.contains(attacker.getUUID()) || joinedPlayers.contains(victim.getUUID());
    }

    /**
     * The order of steps matters. Standings are read before the tracker is reset, players are
     * restored before rewards are paid, and the course generator is detached before reset.
     */
    private void endRace() {
        state = State.ENDING;

        // Get standings
        List<UUID> standings = checkpointTracker.getStandings(joinedPlayers);

        broadcastAll(Component.literal("=== OBSTACLE RACE RESULTS ===")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));

        // Only the top three are announced. The total shown is getTotalCheckpoints() minus one, so
        // a tracker with 4 checkpoints shows "Checkpoint 2/3".
        for (int i = 0; i < Math.min(3, standings.size()); i++) {
            UUID uuid = standings.get(i);
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            String name = p != null ? p.getName().getString() : "???";
            boolean finished = checkpointTracker.hasFinished(uuid);
            int cp = checkpointTracker.getCheckpointIndex(uuid);
            int total = checkpointTracker.getTotalCheckpoints() - 1;
            int falls = checkpointTracker.getFallCount(uuid);

            ChatFormatting color = switch (i) {
                case 0 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GRAY;
                case 2 -> ChatFormatting.DARK_RED;
                default -> ChatFormatting.WHITE;
            };

            String status = finished ? "FINISHED" : "Checkpoint " + cp + "/" + total;
            String fallInfo = falls > 0 ? " (" + falls + " falls)" : "";

            broadcastAll(Component.literal("#" + (i + 1) + " ").withStyle(color, ChatFormatting.BOLD)
                    .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" — " + status + fallInfo).withStyle(ChatFormatting.GRAY)));
        }

        // Restore all players
        restoreAllPlayers();

        // Distribute currency
        distributeRewards(standings);

        // Remove boss bar
        if (bossBar != null) {
            bossBar.removeAllPlayers();
            bossBar = null;
        }

        // Demolish course
        ServerLevel world = server.overworld();
        if (courseGenerator != null) {
            CourseGenerator gen = courseGenerator;
            courseGenerator = null;
            // Demolition waits until the task has passed through the server queue 20 times.
            final int[] demolishDelay = {20};
            server.execute(new Runnable() {
                @Override
                public void run() {
                    demolishDelay[0]--;
                    if (demolishDelay[0] <= 0) {
                        gen.demolish(world);
                    } else {
                        server.execute(this);
                    }
                }
            });
        }

        // The tracker is reset here but the field is kept. The next startCountdown replaces it
        // with a new tracker.
        if (checkpointTracker != null) checkpointTracker.reset();
        reset();
    }

    private void distributeRewards(List<UUID> standings) {
        // The local named state is the saved world data, not the race's State field, which it
        // hides within this method.
        OneBlockState state = OneBlockState.get(server.overworld());

        // Index 0 to 2 in standings pays first, second and third rewards, and every later index
        // pays participation. Players who are offline or have no data get nothing.
        for (int i = 0; i < standings.size(); i++) {
            UUID uuid = standings.get(i);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) continue;

            PlayerOneBlockData data = state.getPlayerData(uuid);
            if (data == null) continue;

            int reward;
            String place;
            ChatFormatting color;
            if (i == 0) {
                reward = OneBlockConfig.get().events.obstacleRace.rewards.first;
                place = "1st place";
                color = ChatFormatting.GOLD;
            } else if (i == 1) {
                reward = OneBlockConfig.get().events.obstacleRace.rewards.second;
                place = "2nd place";
                color = ChatFormatting.YELLOW;
            } else if (i == 2) {
                reward = OneBlockConfig.get().events.obstacleRace.rewards.third;
                place = "3rd place";
                color = ChatFormatting.WHITE;
            } else {
                reward = OneBlockConfig.get().events.obstacleRace.rewards.participation;
                place = "Participation";
                color = ChatFormatting.GREEN;
            }

            data.addCurrency(reward);
            // The world data is marked dirty after each payout so the currency change is saved.
            state.setDirty();

            player.sendSystemMessage(Component.literal(place + "! +" + reward + " OneCoins")
                    .withStyle(color)
                    .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void restoreAllPlayers() {
        for (var entry : savedStates.entrySet()) {
            // Eliminated players' snapshots are handed to EventManager instead of being applied
            // here.
            if (eliminated.contains(entry.getKey())) {
                // Eliminated players get their state stashed for a later restore
                EventManager.getInstance().stashOrphanedState(entry.getKey(), entry.getValue());
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                // Invulnerability is cleared before the restore, so a pending respawn grant does
                // not remain after the race.
                player.setInvulnerable(false);
                entry.getValue().restore(player);
            }
        }
        savedStates.clear();
    }

    /**
     * reset leaves savedStates and the course objects alone. Callers that hold snapshots run
     * restoreAllPlayers first.
     */
    private void reset() {
        state = State.IDLE;
        ticksRemaining = 0;
        joinedPlayers.clear();
        eliminated.clear();
    }

    /**
     * The list is built again on each call from joinedPlayers, skipping eliminated and offline
     * players.
     */
    private List<ServerPlayer> getActiveParticipants() {
        List<ServerPlayer> result = new ArrayList<>();
        for (UUID uuid : joinedPlayers) {
            if (eliminated.contains(uuid)) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) result.add(player);
        }
        return result;
    }

    private void broadcastAll(Component message) {
        // Before startAnnouncement runs, server is null, so messages are dropped silently.
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    private void broadcastParticipants(Component message) {
        // Offline participants are skipped without being removed.
        for (UUID uuid : joinedPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) player.sendSystemMessage(message);
        }
    }

    private String formatTime(int seconds) {
        // formatTime(95) gives "1:35", and formatTime(5) gives "0:05".
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format("%d:%02d", mins, secs);
    }

    // --- GameEvent interface ---

    @Override
    public String getEventType() { return "obstaclerace"; }

    @Override
    public String getDisplayName() { return "Obstacle Race"; }

    @Override
    public boolean isJoinable() { return state == State.ANNOUNCING; }

    @Override
    public boolean isActive() { return state == State.ACTIVE; }

    /**
     * This is true in every phase after IDLE, including the announcement and countdown.
     */
    @Override
    public boolean isRunning() { return state != State.IDLE; }

    @Override
    public int getPlayerCount() { return joinedPlayers.size(); }

    @Override
    public boolean isParticipant(UUID playerId) { return joinedPlayers.contains(playerId); }

    @Override
    public boolean isEliminated(UUID playerId) { return eliminated.contains(playerId); }

    @Override
    public PlayerEventState getSavedState(UUID playerId) { return savedStates.get(playerId); }

    @Override
    public int getTicksRemaining() { return ticksRemaining; }

    /**
     * This changes the timer of whichever phase is current. The next tick reads the new value.
     */
    @Override
    public void setTicksRemaining(int ticks) { this.ticksRemaining = ticks; }

    @Override
    public void forceEnd() {
        // Only an active race goes through endRace, with results and rewards. An announcement or
        // countdown instead restores players, removes the bar and queues demolition with no delay.
        if (state == State.ACTIVE) {
            endRace();
        } else if (state != State.IDLE) {
            restoreAllPlayers();
            if (bossBar != null) { bossBar.removeAllPlayers(); bossBar = null; }
            if (courseGenerator != null) {
                ServerLevel world = server.overworld();
                CourseGenerator gen = courseGenerator;
                courseGenerator = null;
                server.execute(() -> gen.demolish(world));
            }
            reset();
        }
    }

    @Override
    public boolean forceStart() {
        // This skips the rest of the announcement but applies the same minimum-player check as the
        // normal path.
        if (state != State.ANNOUNCING) return false;
        if (joinedPlayers.size() < minPlayers()) return false;
        startCountdown();
        return true;
    }
}
