/*
 * Runs a timed checkpoint race as a state machine advanced one step per tick() call.
 * startAnnouncement captures the server and opens a join window. startCountdown then builds the
 * arena, saves and teleports each online participant and creates the boss bar. startRace removes
 * the start gate, and tickActive drives the bar, particles and checkpoint detection until all
 * online participants have finished or time runs out. endRace ranks, restores and rewards players,
 * queues arena demolition and resets. All phases share the roster, saved states, per-player
 * checkpoint index, finish ticks and the cached checkpoint list, so startAnnouncement must run
 * before anything that reaches the server.
 */
package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;

/**
 * "Checkpoint Rally" — a timed race where players run through a generated
 * arena and reach its checkpoints in order.
 *
 * State machine: IDLE -> ANNOUNCING -> COUNTDOWN -> ACTIVE -> ENDING -> IDLE
 *
 * Features:
 * - Announcement phase with /oneblock event join command
 * - Block breaking and PvP cancelled for participants
 * - Boss bar showing the remaining race time
 * - Respawn at the last-reached checkpoint
 * - Adventure mode throughout
 * - Full state save/restore for participants
 * - Particle columns at each player's next checkpoint
 */
public class CheckpointRallyEvent implements GameEvent {

    /**
     * Seconds from the config are turned into ticks at 20 per tick-second; the config is read
     * again on every call, never cached.
     */
    private static int announceTicks() {
        return OneBlockConfig.get().events.checkpointRally.announceSeconds * 20;
    }

    private static int countdownTicks() {
        return OneBlockConfig.get().events.checkpointRally.countdownSeconds * 20;
    }

    /**
     * tickActive calls this every tick as the denominator of the boss-bar fraction, so the config
     * value is read afresh each time.
     */
    private static int raceDurationTicks() {
        return OneBlockConfig.get().events.checkpointRally.durationSeconds * 20;
    }

    /**
     * Checked both when the announcement runs out and in forceStart, so both paths need the same
     * minimum.
     */
    private static int minPlayers() {
        return OneBlockConfig.get().events.checkpointRally.minPlayers;
    }

    public enum State {
        IDLE, ANNOUNCING, COUNTDOWN, ACTIVE, ENDING
    }

    /**
     * Every race generates its arena at this one fixed origin in the overworld.
     */
    private static final BlockPos ARENA_ORIGIN = new BlockPos(0, 64, -150_000);
    /**
     * Squared, so it can be compared with a squared distance without a square root: radius 4
     * blocks. A player 3 blocks off in X and 2 in Z gives 9 + 4 = 13 ≤ 16 and counts.
     */
    private static final double CHECKPOINT_RADIUS_SQ = 16.0;
    /**
     * Checkpoint detection runs once every 5 ticks, so a finish time has 5-tick resolution.
     */
    private static final int CHECK_INTERVAL = 5;
    private static final int PARTICLE_INTERVAL = 10;
    /**
     * With step 3 the column gets dy = 1, 4, …, 28: ten END_ROD packets per refresh.
     */
    private static final int PARTICLE_COLUMN_HEIGHT = 30;
    private static final int PARTICLE_COLUMN_STEP = 3;
    /**
     * Eight flames at 1.5 blocks give one every 45 degrees around the checkpoint centre.
     */
    private static final int FLAME_RING_COUNT = 8;
    private static final double FLAME_RING_RADIUS = 1.5;

    private State state = State.IDLE;
    private int ticksRemaining = 0;
    private int raceTick = 0; // Race-active tick counter (excludes countdown)

    /**
     * Roster of participants: filled only while ANNOUNCING, pruned of offline players at countdown
     * start and on disconnect or removal, and cleared by reset.
     */
    private final Set<UUID> joinedPlayers = new HashSet<>();
    /**
     * Filled in startCountdown. Entries survive a disconnect and are emptied by restoreAllPlayers
     * or a new announcement, not by reset.
     */
    private final Map<UUID, PlayerEventState> savedStates = new HashMap<>();

    /** Player -> current checkpoint index; 0 = hasn't reached CP1 yet. */
    private final Map<UUID, Integer> playerCheckpointIndex = new HashMap<>();

    /** Player -> tick when they reached the final checkpoint. Used for ordering. */
    private final Map<UUID, Long> finishTicks = new java.util.LinkedHashMap<>();

    /** Cached checkpoint positions from arena data. */
    private List<BlockPos> checkpoints = List.of();

    /** Arena generator, held for cleanup at race end. */
    private RallyArenaGenerator arenaGenerator;

    /**
     * Created in startCountdown and nulled at the end. tickActive uses it without a null check,
     * since ACTIVE is only reached through startCountdown.
     */
    private ServerBossEvent bossBar;
    /**
     * Set only by startAnnouncement; every method that looks up players depends on it.
     */
    private MinecraftServer server;

    /** Throttle counters. */
    private int checkTickCounter = 0;
    /**
     * Shared by the countdown and race phases; startRace zeroes it so the race count starts fresh.
     */
    private int particleTickCounter = 0;

    // ── Lifecycle ────────────────────────────────────────────────

    @Override
    public void startAnnouncement(MinecraftServer server) {
        // Stored before the broadcasts below, because broadcastAll does nothing while the server
        // is null.
        this.server = server;
        this.state = State.ANNOUNCING;
        this.ticksRemaining = announceTicks();
        // Clearing every per-race collection keeps data from a previous race out of this one.
        this.joinedPlayers.clear();
        this.savedStates.clear();
        this.playerCheckpointIndex.clear();
        this.finishTicks.clear();
        this.raceTick = 0;

        broadcastAll(Component.literal("Checkpoint Rally starting in " + announceTicks() / 20 + " seconds!")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Use /oneblock event join to play!")
                .withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public boolean addPlayer(UUID playerId) {
        // Joining works only during the announcement. Set.add returns false for a player already
        // joined, so duplicates report failure.
        if (this.state != State.ANNOUNCING) return false;
        return joinedPlayers.add(playerId);
    }

    @Override
    public void removePlayer(ServerPlayer player) {
        UUID id = player.getUUID();
        joinedPlayers.remove(id);
        playerCheckpointIndex.remove(id);
        finishTicks.remove(id);

        // A player removed before the countdown has no saved state and is only dropped from the
        // roster; later they get their pre-event state back.
        PlayerEventState saved = savedStates.remove(id);
        if (saved != null) {
            saved.restore(player);
        }

        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    @Override
    public void onPlayerDisconnect(UUID playerId) {
        // No ServerPlayer exists to restore here. The kept saved state is handed to EventManager
        // by restoreAllPlayers when the event ends.
        joinedPlayers.remove(playerId);
        playerCheckpointIndex.remove(playerId);
        finishTicks.remove(playerId);
        // Saved state is kept so it can be restored later
    }

    @Override
    public void tick() {
        // IDLE and ENDING have no branch; ENDING lasts only inside endRace, which finishes with
        // reset.
        switch (state) {
            case ANNOUNCING -> tickAnnouncing();
            case COUNTDOWN -> tickCountdown();
            case ACTIVE -> tickActive();
        }
    }

    // ── Announcement ─────────────────────────────────────────────

    private void tickAnnouncing() {
        ticksRemaining--;

        // Exact-equality checks fire each reminder once, and only if the announce window is longer
        // than that mark (300 and 100 ticks are 15 s and 5 s).
        if (ticksRemaining == 300) { // 15s
            broadcastAll(Component.literal("Checkpoint Rally starts in 15 seconds! ")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal("/oneblock event join")
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.UNDERLINE)));
        } else if (ticksRemaining == 100) { // 5s
            broadcastAll(Component.literal("Checkpoint Rally starts in 5 seconds! ")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal("/oneblock event join")
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.UNDERLINE)));
        }

        if (ticksRemaining <= 0) {
            // Nothing has been saved or teleported yet, so cancelling needs only a reset.
            if (joinedPlayers.size() < minPlayers()) {
                broadcastAll(Component.literal("Checkpoint Rally cancelled — not enough players! (need " + minPlayers() + ")")
                        .withStyle(ChatFormatting.RED));
                reset();
                return;
            }
            startCountdown();
        }
    }

    // ── Countdown ────────────────────────────────────────────────

    private void startCountdown() {
        // The countdown length is read now; the arena is built before any player is moved.
        this.state = State.COUNTDOWN;
        this.ticksRemaining = countdownTicks();

        ServerLevel world = server.overworld();
        // A fresh Random per race gives the generator a different seed each time.
        Random random = new Random();

        // Build the arena
        arenaGenerator = new RallyArenaGenerator(ARENA_ORIGIN, random);
        RallyArenaGenerator.RallyArenaData arenaData = arenaGenerator.generate(world);

        // Index 0 is the start and indices 1..N-1 are the checkpoints to reach; respawn and
        // standings rely on this layout.
        this.checkpoints = arenaData.checkpoints();

        // Teleport all joined players — save state + set up for race
        List<UUID> participants = new ArrayList<>(joinedPlayers);
        // The loop runs over a copy because offline players are removed from joinedPlayers inside
        // it.
        for (UUID id : participants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Players offline at this point leave the roster, so they get no saved state, boss bar
            // or standing.
            if (p == null) {
                joinedPlayers.remove(id);
                continue;
            }

            // State is saved before the game mode and position change, so restore returns the
            // player to how they were before the event.
            PlayerEventState saved = PlayerEventState.saveAndPrepare(p);
            savedStates.put(id, saved);

            // Switch to adventure mode during countdown
            p.setGameMode(GameType.ADVENTURE);

            // All participants share one spawn, shifted by 0.5 to stand on the block centre.
            BlockPos spawn = arenaData.startPos();
            p.teleportTo(world,
                    spawn.getX() + 0.5,
                    spawn.getY(),
                    spawn.getZ() + 0.5,
                    Set.of(), 0, 0, false);

            // Index 0 means standing at the start; the first target is checkpoint 1.
            playerCheckpointIndex.put(id, 0);
        }

        // Create boss bar
        bossBar = new ServerBossEvent(
                UUID.randomUUID(),
                Component.literal("Checkpoint Rally").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarOverlay.PROGRESS);

        // Only players who survived the pruning above get the boss bar.
        for (UUID id : joinedPlayers) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) bossBar.addPlayer(p);
        }

        // Send initial particles immediately
        sendAllParticles();

        // The first particles are sent just before this, so the first target is visible during the
        // whole countdown.
        broadcastParticipants(Component.literal("GET READY!")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    private void tickCountdown() {
        ticksRemaining--;

        // With a 5-second countdown (100 ticks) the announced numbers are 5 at 80, 4 at 60, 3 at
        // 40, 2 at 20 and 1 at 0. The race starts on that same tick.
        int seconds = (ticksRemaining / 20) + 1;

        // Only whole-second boundaries announce; the starting value is never shown because the
        // decrement comes first.
        if (ticksRemaining % 20 == 0 && seconds > 0) { // Every second boundary
            ChatFormatting color = switch (seconds) {
                case 3 -> ChatFormatting.RED;
                case 2 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GREEN;
                default -> ChatFormatting.WHITE;
            };

            broadcastParticipants(Component.literal(String.valueOf(seconds))
                    .withStyle(color, ChatFormatting.BOLD));
        }

        // Particle updates during countdown too
        particleTickCounter++;
        // Particles keep refreshing every 10 ticks during the countdown.
        if (particleTickCounter >= PARTICLE_INTERVAL) {
            particleTickCounter = 0;
            sendAllParticles();
        }

        if (ticksRemaining <= 0) {
            startRace();
        }
    }

    // ── Race Active ──────────────────────────────────────────────

    private void startRace() {
        this.state = State.ACTIVE;
        this.ticksRemaining = raceDurationTicks();
        // raceTick restarts at GO, so finish ticks measure race time only and exclude the
        // countdown.
        this.raceTick = 0;
        this.checkTickCounter = 0;
        this.particleTickCounter = 0;

        ServerLevel world = server.overworld();
        // The start gate is taken down only now, at GO.
        arenaGenerator.removeStartGate(world);

        broadcastParticipants(Component.literal("GO! Race to all checkpoints!")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        OneBlockMod.LOGGER.info("Checkpoint Rally started with {} players, {} checkpoints",
                joinedPlayers.size(), checkpoints.size());
    }

    private void tickActive() {
        ticksRemaining--;
        raceTick++;

        // Update boss bar
        float progress = Math.max(0f, (float) ticksRemaining / raceDurationTicks());
        // Fraction of time left, clamped at 0: 1200 of 2400 ticks gives 0.5.
        bossBar.setProgress(progress);

        // Integer division floors the time. 1219 ticks is 60 s, shown as "1:00" with a yellow bar.
        int remainingSeconds = ticksRemaining / 20;
        bossBar.setName(Component.literal("Checkpoint Rally - " + formatTime(remainingSeconds))
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        // The colour only moves toward red within a race; each race gets a new green bar.
        if (remainingSeconds <= 30) {
            bossBar.setColor(BossEvent.BossBarColor.RED);
        } else if (remainingSeconds <= 60) {
            bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }

        // Particles
        particleTickCounter++;
        if (particleTickCounter >= PARTICLE_INTERVAL) {
            particleTickCounter = 0;
            sendAllParticles();
        }

        // Checkpoint detection
        checkTickCounter++;
        if (checkTickCounter >= CHECK_INTERVAL) {
            checkTickCounter = 0;
            checkCheckpoints();
        }

        // Check if all online players have finished
        long aliveCount = joinedPlayers.stream()
                .filter(id -> server.getPlayerList().getPlayer(id) != null)
                .count();
        // Counts only participants still online. With 3 online and 3 finish entries the race ends;
        // with nobody online it waits for the timer instead.
        if (aliveCount > 0 && finishTicks.size() >= aliveCount) {
            // Returning keeps the timeout check below from calling endRace a second time on the
            // same tick.
            endRace();
            return;
        }

        // Time expired
        if (ticksRemaining <= 0) {
            // Time runs out with some players unfinished; standings then rank them by checkpoint
            // reached.
            endRace();
        }
    }

    /**
     * Check if any player has reached their next checkpoint.
     * Player must be within 4 blocks horizontally of the checkpoint (height is ignored).
     */
    private void checkCheckpoints() {
        // The size includes the start entry: 6 entries give checkpoints 1 to 5, and reaching 5
        // finishes.
        int totalCheckpoints = checkpoints.size();

        for (UUID id : joinedPlayers) {
            if (finishTicks.containsKey(id)) continue; // Already finished

            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;

            // A missing entry counts as still at the start.
            int current = playerCheckpointIndex.getOrDefault(id, 0);
            int nextIndex = current + 1; // Next checkpoint to reach

            // checkpoints[0] = start, checkpoints[1..N-1] = actual CPs
            if (nextIndex >= totalCheckpoints) continue; // Already at final CP

            // Each player is tested only against their own next checkpoint, so checkpoints must be
            // reached in order.
            BlockPos nextCP = checkpoints.get(nextIndex);

            double distSq = horizontalDistSqr(p, nextCP);

            // At most one checkpoint advances per check, so passing two within 5 ticks takes two
            // checks.
            if (distSq <= CHECKPOINT_RADIUS_SQ) {
                // Reached next checkpoint
                playerCheckpointIndex.put(id, nextIndex);

                // With 6 entries, reaching index 5 finishes the player and records raceTick.
                if (nextIndex >= totalCheckpoints - 1) {
                    // Reached final checkpoint
                    finishTicks.put(id, (long) raceTick);
                    // Players finishing in the same 5-tick window get equal ticks, and their order
                    // then comes from the roster's iteration order.
                    p.sendSystemMessage(Component.literal("FINISHED!")
                            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                    broadcastAll(Component.literal(p.getName().getString() + " finished the rally!")
                            .withStyle(ChatFormatting.GOLD));
                    // A null player argument lets everyone nearby hear the sound, the finisher
                    // included.
                    p.level().playSound(null, p.blockPosition(),
                            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
                    continue;
                }

                // Shows progress against the real checkpoints only, e.g. "Checkpoint 2/5!".
                p.sendSystemMessage(Component.literal("Checkpoint " + nextIndex + "/" + (totalCheckpoints - 1) + "!")
                        .withStyle(ChatFormatting.GREEN));
                p.level().playSound(null, p.blockPosition(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1f, 1.2f);
            } else {
                // Distance hint via action bar
                int blocksAway = (int) Math.sqrt(distSq);
                // The true flag sends this to the action bar, so it replaces the previous hint
                // instead of filling chat; the distance is truncated to whole blocks.
                p.sendSystemMessage(Component.literal("Checkpoint " + nextIndex + "/" + (totalCheckpoints - 1)
                        + " | " + blocksAway + " blocks away")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
        }
    }

    // ── Particles (sent directly via connection for client-only visibility) ──

    /**
     * Send particle packets to every unfinished participant for their next checkpoint.
     */
    private void sendAllParticles() {
        // Finished and offline players get no markers.
        for (UUID id : joinedPlayers) {
            if (finishTicks.containsKey(id)) continue;

            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;

            // Packets are sent separately to each player because each one sees only their own next
            // checkpoint.
            sendNextCheckpointParticles(p);
        }
    }

    /**
     * Send particle columns and flame ring directly to a single player.
     * END_ROD column makes the checkpoint visible from a great distance.
     * FLAME ring marks the collection point.
     */
    private void sendNextCheckpointParticles(ServerPlayer player) {
        int current = playerCheckpointIndex.getOrDefault(player.getUUID(), 0);
        int nextIndex = current + 1;
        // Finished players, and a checkpoint list of one entry or fewer, get no markers.
        if (nextIndex >= checkpoints.size()) return; // Already at final CP

        BlockPos next = checkpoints.get(nextIndex);

        // END_ROD column going up from checkpoint — visible from far away
        for (int dy = 1; dy <= PARTICLE_COLUMN_HEIGHT; dy += PARTICLE_COLUMN_STEP) {
            // Both flags are true so the column renders from far away; the small X/Z spread and
            // 0.3 Y spread blur each pair of particles.
            ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(
                    ParticleTypes.END_ROD,
                    true,  // overrideLimiter
                    true,  // alwaysVisible — render at full distance
                    next.getX() + 0.5, next.getY() + dy, next.getZ() + 0.5,
                    0.15f, 0.3f, 0.15f,
                    0.0f,
                    2); // particle count
            // Sent on the player's own connection, so no other player sees this column.
            player.connection.send(packet);
        }

        // FLAME ring marking the exact checkpoint
        double angleStep = Math.TAU / FLAME_RING_COUNT;
        for (int i = 0; i < FLAME_RING_COUNT; i++) {
            // For i = 2 the angle is 90 degrees, giving cos 0 and sin 1: the flame sits at x +
            // 0.5, z + 2.0.
            double angle = i * angleStep;
            double px = next.getX() + 0.5 + Math.cos(angle) * FLAME_RING_RADIUS;
            double pz = next.getZ() + 0.5 + Math.sin(angle) * FLAME_RING_RADIUS;
            // Count 1 with zero spread and speed puts one still flame at each ring point, 1.5
            // blocks above the checkpoint block.
            ClientboundLevelParticlesPacket ring = new ClientboundLevelParticlesPacket(
                    ParticleTypes.FLAME,
                    true, true,
                    px, next.getY() + 1.5, pz,
                    0, 0, 0, 0, 1);
            player.connection.send(ring);
        }
    }

    // ── Block Safety ─────────────────────────────────────────────

    @Override
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        // Only the countdown and race protect blocks; outside them this handler never asks for a
        // cancel.
        if (state != State.ACTIVE && state != State.COUNTDOWN) return false;
        // Cancel all block breaks for participants — adventure mode should prevent
        // this anyway, but cancel as safety. The arena is fixed geometry.
        return joinedPlayers.contains(player.getUUID());
    }

    @Override
    public void onPlayerDeath(ServerPlayer player) {
        // Deaths during the countdown are not handled here.
        if (state != State.ACTIVE) return;
        if (!joinedPlayers.contains(player.getUUID())) return;

        // Clear the inventory on death
        player.getInventory().clearContent();

        // The dead player leaves the bar; onPlayerRespawn adds them back.
        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    @Override
    public void onPlayerRespawn(ServerPlayer player) {
        UUID id = player.getUUID();
        // Non-participants and respawns outside the countdown or race keep normal respawn
        // behaviour.
        if (!joinedPlayers.contains(id)) return;
        // Checkpoints only belong to the current arena once the countdown has begun
        if (state != State.ACTIVE && state != State.COUNTDOWN) return;

        // Respawn goes to the last checkpoint reached, index 0 being the start, clamped to the
        // last entry.
        int current = playerCheckpointIndex.getOrDefault(id, 0);
        // Respawn at checkpoint index 'current' (the one they last reached)
        BlockPos respawnPos = checkpoints.get(Math.min(current, checkpoints.size() - 1));

        // Teleport in a queued server task
        server.execute(() -> {
            // The player is looked up again inside the queued task, because respawn can replace
            // the ServerPlayer object and the player may have left before the task runs.
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) return;

            ServerLevel world = server.overworld();
            // The X offset of 1.5 and Y of +1 put the player beside the checkpoint block rather
            // than inside it.
            p.teleportTo(world,
                    respawnPos.getX() + 1.5, // beside the pillar, on its gold base
                    respawnPos.getY() + 1,
                    respawnPos.getZ() + 0.5,
                    Set.of(), 0, 0, false);

            // Game mode, health and food are reset after teleporting so the player rejoins the
            // race at full strength in adventure mode.
            p.setGameMode(GameType.ADVENTURE);
            p.setHealth(20f);
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(5f);

            if (bossBar != null) {
                // Restores the boss bar that onPlayerDeath removed.
                bossBar.addPlayer(p);
            }
        });
    }

    // ── PvP Management ───────────────────────────────────────────

    @Override
    public boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) {
        // PvP disabled during countdown and race
        if (state != State.ACTIVE && state != State.COUNTDOWN) return false;
        // Block any PvP involving a participant
        return joinedPlayers.contains(attacker.getUUID()) || joinedPlayers.contains(victim.getUUID());
    }

    // ── End / Standings / Rewards ────────────────────────────────

    private void endRace() {
        // ENDING is set first, so isActive and isJoinable report false while results are
        // processed.
        this.state = State.ENDING;

        // Build standings: finished players by finish time, then unfinished by checkpoint index
        List<UUID> standings = buildStandings();

        // Broadcast results
        broadcastAll(Component.literal("=== CHECKPOINT RALLY RESULTS ===")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        // The start entry is excluded, matching the "n/N" counts shown during the race.
        int totalCP = checkpoints.size() - 1; // Exclude start
        // Only the top three are announced; Math.min handles fewer players.
        for (int i = 0; i < Math.min(3, standings.size()); i++) {
            UUID id = standings.get(i);
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Falls back to a placeholder name when the player cannot be found.
            String name = (p != null) ? p.getName().getString() : "???";

            boolean finished = finishTicks.containsKey(id);
            int cpReached = playerCheckpointIndex.getOrDefault(id, 0);

            ChatFormatting color = switch (i) {
                case 0 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GRAY;
                case 2 -> ChatFormatting.DARK_RED;
                default -> ChatFormatting.WHITE;
            };

            // Finished players show FINISHED; others show the last checkpoint index reached.
            String status = finished ? "FINISHED" : "Checkpoint " + cpReached + "/" + totalCP;
            broadcastAll(Component.literal("#" + (i + 1) + " ")
                    .withStyle(color, ChatFormatting.BOLD)
                    .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" — " + status).withStyle(ChatFormatting.GRAY)));
        }

        // Restore all player states
        restoreAllPlayers();

        // Distribute rewards
        distributeRewards(standings);

        // Clean up
        if (bossBar != null) {
            // The bar is emptied and dropped so a later race creates its own.
            bossBar.removeAllPlayers();
            bossBar = null;
        }

        ServerLevel world = server.overworld();
        // The generator is copied to a local and the field nulled, so the next race can set its
        // own while this one waits to be demolished.
        if (arenaGenerator != null) {
            // Defer demolition by re-queuing the task 20 times
            RallyArenaGenerator gen = arenaGenerator;
            arenaGenerator = null;
            // A one-element array lets the anonymous Runnable change the counter. Each run
            // decrements it and re-queues itself, so demolish runs on the twentieth execution.
            int[] delay = {20};
            server.execute(new Runnable() {
                @Override
                public void run() {
                    delay[0]--;
                    if (delay[0] <= 0) {
                        gen.demolish(world);
                    } else {
                        server.execute(this);
                    }
                }
            });
        }

        // reset runs after demolition is only queued; the arena is still standing at this point.
        reset();
    }

    /**
     * Build finish order: players who finished first (by finish tick), then
     * unfinished players ordered by highest checkpoint reached (descending).
     */
    private List<UUID> buildStandings() {
        // Standings come from the current roster, so players who disconnected and were removed are
        // not ranked.
        List<UUID> finished = new ArrayList<>();
        List<UUID> unfinished = new ArrayList<>();

        for (UUID id : joinedPlayers) {
            if (finishTicks.containsKey(id)) {
                finished.add(id);
            } else {
                unfinished.add(id);
            }
        }

        // Sort finished by finish tick (earliest first)
        finished.sort(Comparator.comparingLong(id -> finishTicks.getOrDefault(id, Long.MAX_VALUE)));

        // Sort unfinished by checkpoint index (highest first)
        unfinished.sort((a, b) -> {
            // List.sort is stable, so players on the same checkpoint keep the roster's iteration
            // order.
            int cpA = playerCheckpointIndex.getOrDefault(a, 0);
            int cpB = playerCheckpointIndex.getOrDefault(b, 0);
            return Integer.compare(cpB, cpA); // Descending
        });

        // Example: A finished at tick 900, B at 700, C is at checkpoint 3 and D at 4. The order is
        // B, A, D, C.
        List<UUID> standings = new ArrayList<>(finished);
        standings.addAll(unfinished);
        return standings;
    }

    private void distributeRewards(List<UUID> standings) {
        // Currency is stored in the overworld's OneBlockState, whatever level the player is in.
        OneBlockState state = OneBlockState.get(server.overworld());

        // Everyone in the standings is rewarded: places 1 to 3 from the config, and participation
        // for 4th and below.
        for (int i = 0; i < standings.size(); i++) {
            UUID id = standings.get(i);
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Offline players and players without OneBlock data get nothing and are skipped
            // silently.
            if (p == null) continue;

            PlayerOneBlockData data = state.getPlayerData(id);
            if (data == null) continue;

            int reward;
            String place;
            ChatFormatting color;

            if (i == 0) {
                reward = OneBlockConfig.get().events.checkpointRally.rewards.first;
                place = "1st place";
                color = ChatFormatting.GOLD;
            } else if (i == 1) {
                reward = OneBlockConfig.get().events.checkpointRally.rewards.second;
                place = "2nd place";
                color = ChatFormatting.YELLOW;
            } else if (i == 2) {
                reward = OneBlockConfig.get().events.checkpointRally.rewards.third;
                place = "3rd place";
                color = ChatFormatting.WHITE;
            } else {
                reward = OneBlockConfig.get().events.checkpointRally.rewards.participation;
                place = "Participation";
                color = ChatFormatting.GREEN;
            }

            data.addCurrency(reward);
            // Marked dirty after each credit so the balance change is saved.
            state.setDirty();

            p.sendSystemMessage(Component.literal(place + "! +" + reward + " OneCoins")
                    .withStyle(color)
                    .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                            .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void restoreAllPlayers() {
        // Online players are restored now; offline ones are passed to EventManager to be restored
        // on reconnect.
        for (var entry : savedStates.entrySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
            if (p != null) {
                entry.getValue().restore(p);
            } else {
                // Player offline — stash their saved state so it can be restored on reconnect
                EventManager.getInstance().stashOrphanedState(entry.getKey(), entry.getValue());
            }
        }
        // Cleared after the loop, not during it, so the entry set is not changed while it is being
        // iterated.
        savedStates.clear();
    }

    /**
     * savedStates, bossBar and arenaGenerator are left to the callers, which clear them before or
     * after calling this.
     */
    private void reset() {
        this.state = State.IDLE;
        this.ticksRemaining = 0;
        this.raceTick = 0;
        this.joinedPlayers.clear();
        this.playerCheckpointIndex.clear();
        this.finishTicks.clear();
    }

    // ── Helpers ──────────────────────────────────────────────────

    private void broadcastAll(Component message) {
        // Guards calls made before startAnnouncement has stored the server.
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(message);
        }
    }

    private void broadcastParticipants(Component message) {
        for (UUID id : joinedPlayers) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(message);
        }
    }

    private String formatTime(int totalSeconds) {
        // For example, 125 seconds becomes "2:05" because the seconds are zero-padded to two
        // digits.
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    /** Squared horizontal distance (XZ only, ignores Y). */
    private double horizontalDistSqr(ServerPlayer player, BlockPos pos) {
        // Measures to the block centre (+0.5), and Y is ignored, so a player above or below the
        // checkpoint still counts.
        double dx = player.getX() - (pos.getX() + 0.5);
        double dz = player.getZ() - (pos.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    // ── GameEvent Queries ────────────────────────────────────────

    @Override
    public String getEventType() {
        return "rally";
    }

    @Override
    public String getDisplayName() {
        return "Checkpoint Rally";
    }

    @Override
    public boolean isJoinable() {
        return state == State.ANNOUNCING;
    }

    @Override
    public boolean isActive() {
        return state == State.ACTIVE;
    }

    @Override
    public boolean isRunning() {
        // True during ENDING too, so a running event is reported until reset.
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
        return false; // No elimination in checkpoint rally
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
        // Changes the current phase's remaining time; the next tick decrements it and runs the
        // usual <= 0 check. Setting 1 while announcing ends the announcement on the next tick.
        this.ticksRemaining = ticks;
    }

    @Override
    public void forceEnd() {
        // During the race a forced end gives full results and rewards; in any other running phase
        // players are restored without standings or rewards.
        if (state == State.ACTIVE) {
            endRace();
        } else if (state != State.IDLE) {
            restoreAllPlayers();
            if (bossBar != null) {
                bossBar.removeAllPlayers();
                bossBar = null;
            }
            if (arenaGenerator != null) {
                ServerLevel world = server.overworld();
                // The generator is copied to a local and the field cleared, so a following race
                // can set its own.
                RallyArenaGenerator gen = arenaGenerator;
                arenaGenerator = null;
                // Unlike endRace, demolition here is queued once with no extra delay.
                server.execute(() -> gen.demolish(world));
            }
            reset();
        }
    }

    /** Skip the remaining announcement and start the countdown immediately. */
    @Override
    public boolean forceStart() {
        // A forced start still needs the minimum player count; it only skips the remaining
        // announcement time.
        if (state != State.ANNOUNCING) return false;
        if (joinedPlayers.size() < minPlayers()) return false;
        startCountdown();
        return true;
    }
}
