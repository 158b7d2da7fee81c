/*
 * A timed mining minigame. Players join during an announcement window, then stand on a generated
 * cobblestone cube with one gold block hidden inside, and whoever breaks that block wins currency.
 * Each call to tick advances a state machine (ANNOUNCING, COUNTDOWN, ACTIVE), with ticksRemaining
 * shared across phases and reloaded at each phase start. Participants' states are saved when the
 * countdown begins and restored on respawn after elimination or when the round ends. The
 * block-break, death and respawn hooks feed that state. endEvent restores players, pays rewards,
 * queues demolition of the cube and resets the fields.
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
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Per-round data lives in instance fields. startAnnouncement clears all three player collections,
 * while reset clears joinedPlayers and eliminated but leaves savedStates to restoreAllPlayers.
 */
public class MiningChallengeEvent implements GameEvent {

    /**
     * ENDING is only held inside endEvent, because reset sets IDLE before endEvent returns. tick
     * has no branch for IDLE or ENDING, so calls in those states do nothing.
     */
    public enum State {
        IDLE, ANNOUNCING, COUNTDOWN, ACTIVE, ENDING
    }

    // Timing values read from config at use site (not cached)
    private static int announceTicks() { return OneBlockConfig.get().events.miningChallenge.announceSeconds * 20; }
    /**
     * Seconds are converted at 20 ticks per second, so a countdownSeconds of 3 gives 60 ticks.
     */
    private static int countdownTicks() { return OneBlockConfig.get().events.miningChallenge.countdownSeconds * 20; }
    private static int roundDurationTicks() { return OneBlockConfig.get().events.miningChallenge.durationSeconds * 20; }
    /**
     * Sizes are in blocks per edge. See startCountdown for how they combine with the player count.
     */
    private static int baseCubeSize() { return OneBlockConfig.get().events.miningChallenge.baseCubeSize; }
    private static int sizePerExtraPlayer() { return OneBlockConfig.get().events.miningChallenge.sizePerExtraPlayer; }
    private static int minPlayers() { return OneBlockConfig.get().events.miningChallenge.minPlayers; }

    // Overworld position for arena cube
    private static final BlockPos ARENA_ORIGIN = new BlockPos(0, 64, -50000);

    private State state = State.IDLE;
    /**
     * Counts down by one per tick call within the current phase. setTicksRemaining lets outside
     * code shorten or extend whichever phase is running.
     */
    private int ticksRemaining;
    /**
     * Players stay in this set after elimination, so code that needs the players still in play
     * must also check eliminated.
     */
    private final Set<UUID> joinedPlayers = new HashSet<>();
    /**
     * Filled in startCountdown, one entry per online participant. Entries leave through
     * removePlayer, onPlayerRespawn or restoreAllPlayers.
     */
    private final Map<UUID, PlayerEventState> savedStates = new HashMap<>();
    private final Set<UUID> eliminated = new HashSet<>();

    private int cubeSize;
    /**
     * Null whenever no cube exists. demolishCube returns early on a null corner.
     */
    private BlockPos cubeMin;
    private BlockPos goldBlockPos;
    /**
     * Null until startCountdown and again after the round ends.
     */
    private ServerBossEvent bossBar;
    /**
     * Captured in startAnnouncement. Only broadcastAll checks it for null; the other methods
     * assume it is set.
     */
    private MinecraftServer server;

    @Override
    public void startAnnouncement(MinecraftServer server) {
        this.server = server;
        this.state = State.ANNOUNCING;
        this.ticksRemaining = announceTicks();
        this.joinedPlayers.clear();
        this.savedStates.clear();
        this.eliminated.clear();

        // Integer division, so an announcement of 90 ticks would be shown as 4 seconds.
        broadcastAll(Component.literal("Mining Challenge starting in " + announceTicks() / 20 + " seconds!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        broadcastAll(Component.literal("Mine through the cube to find the hidden gold block!")
                .withStyle(ChatFormatting.YELLOW));
        broadcastAll(Component.literal("Use /oneblock event join to play!")
                .withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public boolean addPlayer(UUID playerId) {
        // Joining is only possible while announcing. A duplicate join returns false because
        // Set.add reports the id as already present.
        if (state != State.ANNOUNCING) return false;
        return joinedPlayers.add(playerId);
    }

    @Override
    public void removePlayer(ServerPlayer player) {
        UUID id = player.getUUID();
        joinedPlayers.remove(id);
        // A saved state exists only once the countdown has begun, so only then is the player
        // restored at once and marked eliminated.
        PlayerEventState saved = savedStates.remove(id);
        if (saved != null) {
            saved.restore(player);
            eliminated.add(id);
        }
        if (bossBar != null) bossBar.removePlayer(player);
    }

    @Override
    public void onPlayerDisconnect(UUID playerId) {
        // The saved state is kept. Because the id is now eliminated, restoreAllPlayers later
        // passes that state to EventManager.stashOrphanedState instead of restoring it.
        joinedPlayers.remove(playerId);
        eliminated.add(playerId);
    }

    @Override
    public void tick() {
        switch (state) {
            case ANNOUNCING -> tickAnnouncing();
            case COUNTDOWN -> tickCountdown();
            case ACTIVE -> tickActive();
        }
    }

    private void tickAnnouncing() {
        ticksRemaining--;

        // Nag reminders
        if (ticksRemaining == 300 || ticksRemaining == 100) {
            int sec = ticksRemaining / 20;
            broadcastAll(Component.literal("Mining Challenge starts in " + sec + " seconds! ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("/oneblock event join")
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.UNDERLINE)));
        }

        if (ticksRemaining <= 0) {
            // When too few players joined, the round is cancelled before any cube is built or any
            // state is saved.
            if (joinedPlayers.size() < minPlayers()) {
                broadcastAll(Component.literal("Mining Challenge cancelled — not enough players! (need " + minPlayers() + ")")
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

        // The cube grows with the player count: with base 16 and 4 per extra player, three players
        // give 16 + 2 × 4 = 24.
        ServerLevel world = server.overworld();

        // Calculate cube size based on player count
        cubeSize = baseCubeSize() + (joinedPlayers.size() - 1) * sizePerExtraPlayer();

        // Calculate cube origin so it's centered at ARENA_ORIGIN
        int halfSize = cubeSize / 2;
        // Only X and Z are centred on ARENA_ORIGIN; the cube rises from its Y. Size 24 gives
        // halfSize 12, so X runs from -12 to 11 and Z from -50012 to -49989.
        cubeMin = new BlockPos(
                ARENA_ORIGIN.getX() - halfSize,
                ARENA_ORIGIN.getY(),
                ARENA_ORIGIN.getZ() - halfSize);

        // Build the cube
        generateCube(world);

        // Save states + teleport + give kits
        List<UUID> list = new ArrayList<>(joinedPlayers);
        // The loop runs over a copy because offline players are removed from joinedPlayers inside
        // it. A skipped player still uses up an index i, which shifts the spawn spacing.
        for (int i = 0; i < list.size(); i++) {
            UUID uuid = list.get(i);
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                joinedPlayers.remove(uuid);
                continue;
            }

            // The state is saved before giveEventKit runs, so the saved state is captured before
            // the kit is added.
            PlayerEventState saved = PlayerEventState.saveAndPrepare(player);
            savedStates.put(uuid, saved);

            giveEventKit(player);

            // Spawn players spread along one edge, on top of the cube
            double ox = cubeMin.getX() + (1.5 + i * 3.0) % cubeSize;
            // Feet go at min+size+1, one above the top face at min+size. For ox with size 16,
            // player 2 gets offset 1.5+6 = 7.5, player 5 wraps to (1.5+15) % 16 = 0.5, and player 6
            // to (1.5+18) % 16 = 3.5.
            double oy = cubeMin.getY() + cubeSize + 1;
            // All players share the row one block in from the minimum Z face. The .5 centres them
            // in a block column.
            double oz = cubeMin.getZ() + 1.5;
            // An empty relative-movement set makes the coordinates absolute, and yaw and pitch are
            // set to 0.
            player.teleportTo(world, ox, oy, oz, Set.of(), 0, 0, false);
        }

        // Create boss bar
        bossBar = new ServerBossEvent(
                UUID.randomUUID(),
                Component.literal("Mining Challenge")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.PROGRESS);
        // By now joinedPlayers holds only players who were online in the loop above, so each of
        // them gets the bar.
        for (UUID uuid : joinedPlayers) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) bossBar.addPlayer(p);
        }

        broadcastParticipants(Component.literal("GET READY!")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    private void tickCountdown() {
        ticksRemaining--;
        // The decrement comes first, so the starting value is never checked. With 60 ticks, the
        // numbers 3, 2 and 1 appear at 40, 20 and 0 ticks, and mining starts on the same tick as
        // "1".
        int sec = (ticksRemaining / 20) + 1;

        if (ticksRemaining % 20 == 0 && sec > 0) {
            ChatFormatting color = switch (sec) {
                case 3 -> ChatFormatting.RED;
                case 2 -> ChatFormatting.GOLD;
                case 1 -> ChatFormatting.GREEN;
                default -> ChatFormatting.WHITE;
            };
            broadcastParticipants(Component.literal(String.valueOf(sec))
                    .withStyle(color, ChatFormatting.BOLD));
        }

        if (ticksRemaining <= 0) {
            startMining();
        }
    }

    private void startMining() {
        state = State.ACTIVE;
        ticksRemaining = roundDurationTicks();

        broadcastParticipants(Component.literal("GO! Find the gold block hidden in the cube!")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));

        OneBlockMod.LOGGER.info("Mining Challenge started with {} players, cube size {}",
                joinedPlayers.size(), cubeSize);
    }

    private void tickActive() {
        ticksRemaining--;

        // Update boss bar
        float progress = Math.max(0, (float) ticksRemaining / roundDurationTicks());
        // Progress is the fraction of the round left: 3000 of 6000 ticks gives 0.5. The max keeps
        // it from going negative.
        bossBar.setProgress(progress);
        int sec = ticksRemaining / 20;
        bossBar.setName(Component.literal("Mining Challenge - " + formatTime(sec))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // The colour turns red in the last 30 seconds and yellow from 31 to 60. Above 60 the
        // colour set at creation stays.
        if (sec <= 30) {
            bossBar.setColor(BossEvent.BossBarColor.RED);
        } else if (sec <= 60) {
            bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }

        // On a timeout, players who are still in play and online receive the participation reward
        // through endEvent.
        if (ticksRemaining <= 0) {
            endEvent(null); // Time's up, nobody wins
        }
    }

    @Override
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        // Returning true cancels the break, so outside ACTIVE every break is cancelled. On false,
        // BlockBreakHandler removes the block itself, without drops.
        if (state != State.ACTIVE) return true;
        // Non-participants and eliminated players also get false, so their breaks are not
        // cancelled here.
        if (!joinedPlayers.contains(player.getUUID())) return false;
        if (eliminated.contains(player.getUUID())) return false;

        // goldBlockPos is null outside a round, so equals is false then. A match hands endEvent to
        // server.execute instead of calling it here.
        if (pos.equals(goldBlockPos)) {
            // Winner!
            server.execute(() -> endEvent(player));
            return false;
        }

        return false;
    }

    @Override
    public void onPlayerDeath(ServerPlayer player) {
        // Deaths only count during ACTIVE, so a death during the countdown neither eliminates the
        // player nor clears their inventory.
        if (state != State.ACTIVE) return;
        if (!joinedPlayers.contains(player.getUUID())) return;

        eliminated.add(player.getUUID());
        // The event inventory is wiped. The pre-event state remains in savedStates until
        // onPlayerRespawn restores it.
        player.getInventory().clearContent();
        if (bossBar != null) bossBar.removePlayer(player);

        broadcastParticipants(Component.literal(player.getName().getString() + " was eliminated!")
                .withStyle(ChatFormatting.RED));

        // End the event when no active players remain
        long activeCount = joinedPlayers.stream()
                .filter(id -> !eliminated.contains(id))
                .count();
        // The round ends with no winner once every joined player is eliminated. Disconnected
        // players have already left joinedPlayers, so they are not counted.
        if (activeCount == 0) {
            endEvent(null);
        }
    }

    @Override
    public void onPlayerRespawn(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!eliminated.contains(id)) return;

        // The entry is removed now so that restoreAllPlayers cannot also handle it. The queued
        // task looks the player up again by UUID and restores whichever ServerPlayer object the
        // list holds when it runs.
        PlayerEventState saved = savedStates.remove(id);
        server.execute(() -> {
            ServerPlayer current = server.getPlayerList().getPlayer(id);
            if (current != null && saved != null) {
                saved.restore(current);
            }
        });
    }

    @Override
    public boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) {
        // Returns true for every attacker and victim pair, in every state.
        return true;
    }

    /**
     * Fills cubeSize³ blocks. A 16-block cube writes 4096 blocks, plus one more for the gold.
     */
    private void generateCube(ServerLevel world) {
        Random rand = new Random();
        // Bounds are inclusive, so the last block sits at min + size - 1.
        int maxX = cubeMin.getX() + cubeSize - 1;
        int maxY = cubeMin.getY() + cubeSize - 1;
        int maxZ = cubeMin.getZ() + cubeSize - 1;

        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int y = cubeMin.getY(); y <= maxY; y++) {
            // The bottom layer is bedrock and the rest is cobblestone. UPDATE_CLIENTS sends
            // changes to clients without neighbour updates.
            BlockState fill = (y == cubeMin.getY()) ? bedrock : cobble;
            for (int x = cubeMin.getX(); x <= maxX; x++) {
                for (int z = cubeMin.getZ(); z <= maxZ; z++) {
                    pos.set(x, y, z);
                    world.setBlock(pos, fill, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Place gold block at random position inside
        int margin = 2;
        // The 2-block margin keeps the gold off every face and out of the bedrock layer. For size
        // 16, nextInt(12) gives 0 to 11, so offsets run from 2 to 13. A cubeSize of 4 or less
        // makes the bound 0 or negative, and Random.nextInt throws.
        int gx = cubeMin.getX() + margin + rand.nextInt(cubeSize - margin * 2);
        int gy = cubeMin.getY() + margin + rand.nextInt(cubeSize - margin * 2);
        int gz = cubeMin.getZ() + margin + rand.nextInt(cubeSize - margin * 2);
        goldBlockPos = new BlockPos(gx, gy, gz);
        world.setBlock(goldBlockPos, Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);

        OneBlockMod.LOGGER.info("Mining Challenge cube generated: size={}, origin=({},{},{}), gold at ({},{},{})",
                cubeSize, cubeMin.getX(), cubeMin.getY(), cubeMin.getZ(),
                goldBlockPos.getX(), goldBlockPos.getY(), goldBlockPos.getZ());
    }

    /**
     * The corner and size arrive as parameters rather than fields, because reset has nulled
     * cubeMin before the queued call runs.
     */
    private void demolishCube(ServerLevel world, BlockPos min, int size) {
        if (min == null) return;
        int maxX = min.getX() + size - 1;
        int maxY = min.getY() + size - 1;
        int maxZ = min.getZ() + size - 1;

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = min.getX(); x <= maxX; x++) {
            for (int z = min.getZ(); z <= maxZ; z++) {
                for (int y = min.getY(); y <= maxY; y++) {
                    pos.set(x, y, z);
                    world.setBlock(pos, air, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Remove item entities around the cube
        AABB area = new AABB(
                min.getX() - 5, min.getY() - 5, min.getZ() - 5,
                maxX + 5, maxY + 10, maxZ + 5);
        // The box reaches 5 blocks past each side and 10 above the top, so item entities near the
        // cube are discarded along with it.
        for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, area)) {
            item.discard();
        }
    }

    /**
     * Order matters here. Players are restored and rewarded while joinedPlayers and eliminated are
     * still filled, and reset comes last.
     */
    private void endEvent(ServerPlayer winner) {
        state = State.ENDING;

        // Print results
        broadcastAll(Component.literal("=== MINING CHALLENGE RESULTS ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        if (winner != null) {
            broadcastAll(Component.literal("Winner: " + winner.getName().getString() + " found the gold block!")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        } else {
            broadcastAll(Component.literal("Time's up! Nobody found the gold block!")
                    .withStyle(ChatFormatting.RED));
        }

        restoreAllPlayers();
        distributeRewards(winner);

        if (bossBar != null) {
            bossBar.removeAllPlayers();
            bossBar = null;
        }

        // Demolish cube on a later server task
        ServerLevel world = server.overworld();
        // The corner and size are copied into locals before reset clears cubeMin, so the queued
        // demolition still knows what to remove.
        BlockPos savedMin = cubeMin;
        int savedSize = cubeSize;
        server.execute(() -> demolishCube(world, savedMin, savedSize));

        reset();
    }

    private void distributeRewards(ServerPlayer winner) {
        // This local state is the saved-data object and shadows the enum field inside this method.
        OneBlockState state = OneBlockState.get(server.overworld());

        for (UUID uuid : joinedPlayers) {
            if (eliminated.contains(uuid)) continue;

            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) continue;

            PlayerOneBlockData data = state.getPlayerData(uuid);
            if (data == null) continue;

            int amount;
            String label;
            ChatFormatting color;

            // Winner and player are matched by UUID. Every other player still in play and online
            // gets the participation amount.
            if (winner != null && winner.getUUID().equals(uuid)) {
                amount = OneBlockConfig.get().events.miningChallenge.rewards.first;
                label = "Winner";
                color = ChatFormatting.GOLD;
            } else {
                amount = OneBlockConfig.get().events.miningChallenge.rewards.participation;
                label = "Participation";
                color = ChatFormatting.GREEN;
            }

            data.addCurrency(amount);
            // The data is marked dirty after each credit so the changed balance is saved.
            state.setDirty();

            player.sendSystemMessage(
                    Component.literal(label + "! +" + amount + " OneCoins")
                            .withStyle(color)
                            .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                                    .withStyle(ChatFormatting.GRAY)));
        }
    }

    private void restoreAllPlayers() {
        for (Map.Entry<UUID, PlayerEventState> entry : savedStates.entrySet()) {
            // Eliminated players' states are not restored here. They go to
            // EventManager.stashOrphanedState, keyed by UUID.
            if (eliminated.contains(entry.getKey())) {
                EventManager.getInstance().stashOrphanedState(entry.getKey(), entry.getValue());
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().restore(player);
            }
        }
        savedStates.clear();
    }

    private void giveEventKit(ServerPlayer player) {
        ItemStack pickaxe = new ItemStack(Items.GOLDEN_PICKAXE, 1);
        // Enchantments are looked up through the server's registry, and the lookup throws if
        // Efficiency cannot be found.
        Registry<Enchantment> reg = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        pickaxe.enchant(reg.getOrThrow(Enchantments.EFFICIENCY), 5);
        pickaxe.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        player.getInventory().add(pickaxe);

        // 32 torches
        player.getInventory().add(new ItemStack(Items.TORCH, 32));
    }

    /**
     * Leaves server, cubeSize, bossBar and savedStates alone. Callers clear the boss bar and saved
     * states first.
     */
    private void reset() {
        state = State.IDLE;
        ticksRemaining = 0;
        joinedPlayers.clear();
        eliminated.clear();
        cubeMin = null;
        goldBlockPos = null;
    }

    private void broadcastAll(Component message) {
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    private void broadcastParticipants(Component message) {
        // Eliminated players remain in joinedPlayers, so they still receive participant messages.
        for (UUID uuid : joinedPlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Produces minutes and zero-padded seconds: 95 gives "1:35" and 5 gives "0:05".
     */
    private String formatTime(int totalSeconds) {
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }

    // --- Interface ---

    @Override public String getEventType() { return "mining"; }
    @Override public String getDisplayName() { return "Mining Challenge"; }
    @Override public boolean isJoinable() { return state == State.ANNOUNCING; }
    @Override public boolean isActive() { return state == State.ACTIVE; }
    /**
     * True in every state except IDLE.
     */
    @Override public boolean isRunning() { return state != State.IDLE; }
    @Override public int getPlayerCount() { return joinedPlayers.size(); }
    @Override public boolean isParticipant(UUID playerId) { return joinedPlayers.contains(playerId); }
    @Override public boolean isEliminated(UUID playerId) { return eliminated.contains(playerId); }
    @Override public PlayerEventState getSavedState(UUID playerId) { return savedStates.get(playerId); }
    @Override public int getTicksRemaining() { return ticksRemaining; }
    @Override public void setTicksRemaining(int ticks) { this.ticksRemaining = ticks; }

    /**
     * Skips the rest of the announcement but applies the same minPlayers check as a natural start.
     */
    @Override
    public boolean forceStart() {
        if (state != State.ANNOUNCING) return false;
        if (joinedPlayers.size() < minPlayers()) return false;
        startCountdown();
        return true;
    }

    @Override
    public void forceEnd() {
        // An ACTIVE round ends as a timeout, paying participation. Earlier states restore players
        // without rewards, and in ANNOUNCING there are no saved states and no cube to remove.
        if (state == State.ACTIVE) {
            endEvent(null);
        } else if (state != State.IDLE) {
            restoreAllPlayers();
            if (bossBar != null) {
                bossBar.removeAllPlayers();
                bossBar = null;
            }
            ServerLevel world = server.overworld();
            BlockPos savedMin = cubeMin;
            int savedSize = cubeSize;
            if (savedMin != null) {
                server.execute(() -> demolishCube(world, savedMin, savedSize));
            }
            reset();
        }
    }
}
