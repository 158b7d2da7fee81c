package com.zenreria.event.arena;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Contract for all mini-game events. Each event has an announcement phase
 * (players can join) and an active phase (gameplay runs).
 *
 * Lifecycle:
 *   1. startAnnouncement(server) → event enters announcement phase
 *   2. Players join via EventManager.joinEvent()
 *   3. forceStart() or the event itself → active phase begins
 *   4. Event runs until forceEnd() or it stops on its own
 */
public interface GameEvent {

    /**
     * EventManager matches this against the literals "blockhunt" and "mining".
     */
    String getEventType();
    String getDisplayName();

    /** Enter announcement phase. */
    void startAnnouncement(MinecraftServer server);

    /** Called every server tick. */
    void tick();

    /** Whether the event is in any phase (announcement or active). */
    boolean isRunning();

    /** Whether the event is in the active gameplay phase. */
    boolean isActive();

    /** Whether players can join. */
    boolean isJoinable();

    int getPlayerCount();

    /** Ticks remaining (join countdown or game countdown depending on phase). */
    int getTicksRemaining();

    /**
     * EventManager checks this before forwarding any player callback, so the callbacks only
     * receive participants.
     */
    boolean isParticipant(UUID playerId);

    /** Whether a participant has been eliminated. */
    boolean isEliminated(UUID playerId);

    /** Add a player to the event. */
    boolean addPlayer(UUID playerId);
    /**
     * The event's display name is read before this call.
     */
    void removePlayer(ServerPlayer player);
    /**
     * May return null, in which case nothing is restored or orphaned on disconnect.
     */
    PlayerEventState getSavedState(UUID playerId);

    /**
     * Called when a participant breaks a block.
     */
    boolean onBlockBreak(ServerPlayer player, BlockPos pos);

    /** Called when a participant dies during the event. */
    void onPlayerDeath(ServerPlayer player);

    /** Called when a participant respawns after death during an event. */
    void onPlayerRespawn(ServerPlayer player);

    /**
     * Runs after EventManager has restored and stashed the saved state.
     */
    void onPlayerDisconnect(UUID playerId);

    /** Force the event to end immediately. */
    void forceEnd();

    /**
     * Force-start the event (skip remaining announcement time).
     * Returns true if successfully started.
     */
    default boolean forceStart() { return false; }

    /** Set the remaining time (in ticks). */
    void setTicksRemaining(int ticks);

    /**
     * Called when a participant attacks another participant.
     */
    default boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) { return false; }
}
