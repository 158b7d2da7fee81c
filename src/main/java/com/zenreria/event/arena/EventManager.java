/*
 * Runs at most one mini-game event at a time through a single shared instance. Each server tick
 * advances an optional auto-schedule counter that starts a new event once the configured interval
 * passes, then ticks the current event and drops it once it stops running. Command methods return
 * status text for players and admins, and each player hook checks that an event exists, is in the
 * right phase and includes the player before handing the call on. Saved states of players who
 * leave mid-event are kept in a separate map so they can be recovered after the event is gone. The
 * server reference comes from init or the latest tick and is needed before an event starts its
 * announcement.
 */
package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    /** Ticks between auto-scheduled events (from config). */
    private static int scheduleIntervalTicks() {
        // Converts minutes to ticks at 20 ticks per second, for example 30 minutes gives 30 * 60 *
        // 20 = 36000 ticks. The config is read on every call, so a changed value takes effect at
        // once.
        return OneBlockConfig.get().events.autoScheduleIntervalMinutes * 60 * 20;
    }

    /**
     * Null when no event exists. It can briefly hold an event that has stopped, until the next
     * tick clears it, which is why callers also check isRunning or isActive.
     */
    private GameEvent currentEvent = null;
    private MinecraftServer server;
    private int scheduleTicks = 0;
    private boolean autoSchedule = false;
    private String autoScheduleType = "blockhunt";

    /** Saved states for players who disconnected mid-event. */
    private final Map<UUID, PlayerEventState> orphanedStates = new HashMap<>();

    public static EventManager getInstance() { return INSTANCE; }

    /**
     * Discards any current event without ending it, along with all orphaned states.
     */
    public void init(MinecraftServer server) {
        this.server = server;
        this.scheduleTicks = 0;
        this.currentEvent = null;
        this.orphanedStates.clear();
        OneBlockMod.LOGGER.info("EventManager initialized");
    }

    public void tick(MinecraftServer server) {
        this.server = server;

        // The counter only grows while no event runs, so the interval counts idle time after the
        // last event.
        if (autoSchedule && !isEventRunning()) {
            scheduleTicks++;
            // Because the check is >=, lowering the configured interval below the current count
            // starts an event on the next tick. The counter is reset even if the configured type
            // is unknown and no event starts.
            if (scheduleTicks >= scheduleIntervalTicks()) {
                scheduleTicks = 0;
                startEvent(autoScheduleType);
            }
        }

        if (currentEvent != null) {
            currentEvent.tick();
            // Clearing the reference in the same tick the event stops lets auto-scheduling resume
            // counting on the next tick.
            if (!currentEvent.isRunning()) {
                currentEvent = null;
            }
        }
    }

    /**
     * Start a new event with announcement phase.
     */
    public String startEvent(String type) {
        if (isEventRunning()) return "A " + currentEvent.getDisplayName() + " event is already in progress!";

        // Assigned before the null check, so an unknown type leaves currentEvent null, meaning no
        // event.
        currentEvent = createEvent(type);
        if (currentEvent == null) return "Unknown event type: " + type;

        // If neither init nor tick has run yet, server is still null here.
        currentEvent.startAnnouncement(server);
        return currentEvent.getDisplayName() + " event starting! Announcement phase begun.";
    }

    private GameEvent createEvent(String type) {
        return switch (type) {
            case "blockhunt" -> new BlockHuntEvent();
            case "scavenger" -> new ScavengerHuntEvent();
            case "mining" -> new MiningChallengeEvent();
            case "obstaclerace" -> new ObstacleRaceEvent();
            case "rally" -> new CheckpointRallyEvent();
            default -> null;
        };
    }

    /**
     * Player joins the current event, if it is joinable.
     */
    public String joinEvent(ServerPlayer player) {
        if (currentEvent == null || !currentEvent.isRunning()) {
            return "No event is currently active. Ask an admin to start one!";
        }
        if (!currentEvent.isJoinable()) {
            return "The " + currentEvent.getDisplayName() + " is already in progress! Wait for the next one.";
        }
        if (currentEvent.isParticipant(player.getUUID())) {
            return "You've already joined this event!";
        }
        if (currentEvent.addPlayer(player.getUUID())) {
            return "You've joined " + currentEvent.getDisplayName() + "! (" + currentEvent.getPlayerCount() + " players)";
        }
        return "Could not join the event.";
    }

    /**
     * Player leaves the current event.
     */
    public String leaveEvent(ServerPlayer player) {
        if (currentEvent == null || !currentEvent.isParticipant(player.getUUID())) {
            return "You're not in an event.";
        }
        // The name is read before removal so the reply does not depend on the event's state
        // afterwards.
        String name = currentEvent.getDisplayName();
        currentEvent.removePlayer(player);
        return "You've left the " + name + " event.";
    }

    public String getInfo() {
        if (currentEvent != null && currentEvent.isRunning()) {
            String name = currentEvent.getDisplayName();
            int players = currentEvent.getPlayerCount();
            // Whole seconds, truncated: 2500 ticks gives 125 s, shown as 2m 5s when active or as
            // 125s during the announcement.
            int secondsLeft = currentEvent.getTicksRemaining() / 20;
            int min = secondsLeft / 60;
            int sec = secondsLeft % 60;

            if (currentEvent.isActive()) {
                return name + ": In progress! " + players + " players, " + min + "m " + sec + "s remaining";
            } else {
                return name + ": Starting soon (" + players + " joined, " + secondsLeft + "s until start)";
            }
        }
        if (autoSchedule) {
            // With a 36000-tick interval and 12000 ticks counted, (36000 - 12000) / 20 = 1200 s,
            // shown as 20m 0s.
            int secondsUntil = (scheduleIntervalTicks() - scheduleTicks) / 20;
            int min = secondsUntil / 60;
            int sec = secondsUntil % 60;
            return "Next event in " + min + "m " + sec + "s. Use /oneblock event join when it starts!";
        }
        return "No event is currently active. Ask an admin to start one!";
    }

    public String stopEvent() {
        if (currentEvent == null || !currentEvent.isRunning()) return "No event is currently running.";
        String name = currentEvent.getDisplayName();
        // currentEvent stays set until the next tick sees the event is no longer running.
        currentEvent.forceEnd();
        return name + " event stopped.";
    }

    public String forceStartEvent() {
        if (currentEvent == null || !currentEvent.isRunning()) return "No event is currently running.";
        if (currentEvent.isActive()) return currentEvent.getDisplayName() + " is already active!";
        // Events that do not override forceStart inherit the interface default, which returns
        // false, so this falls through to the failure message.
        if (currentEvent.forceStart()) {
            return currentEvent.getDisplayName() + " force-started!";
        }
        return "Cannot force-start \u2014 not enough players or event is not in announcement phase.";
    }

    /**
     * Set the remaining time on the active event.
     */
    public String setEventTime(int ticks) {
        // Only the active phase can be adjusted, not the announcement countdown.
        if (currentEvent == null || !currentEvent.isActive()) return "No active event to adjust time on.";
        currentEvent.setTicksRemaining(ticks);
        // 3700 ticks gives 185 s, shown as 3m 5s. Leftover ticks below a second are dropped from
        // the message only.
        int seconds = ticks / 20;
        int min = seconds / 60;
        int sec = seconds % 60;
        return currentEvent.getDisplayName() + " time set to " + min + "m " + sec + "s.";
    }

    public String toggleAutoSchedule() {
        autoSchedule = !autoSchedule;
        // The countdown restarts from zero whether scheduling is switched on or off.
        scheduleTicks = 0;
        return "Event auto-scheduling " + (autoSchedule ? "enabled" : "disabled") + ".";
    }

    /**
     * Called when a player breaks a block — delegate to the running event.
     */
    public boolean onBlockBreak(ServerPlayer player, BlockPos pos) {
        if (currentEvent == null || !currentEvent.isRunning()) return false;
        if (!currentEvent.isParticipant(player.getUUID())) return false;
        return currentEvent.onBlockBreak(player, pos);
    }

    /**
     * Called when a player disconnects. Restore their saved state and store it as orphaned state.
     */
    public void onPlayerDisconnect(UUID playerId) {
        if (currentEvent == null || !currentEvent.isRunning()) return;
        if (!currentEvent.isParticipant(playerId)) return;

        // The state is restored onto the player object, if the server still lists it, before the
        // event is told about the disconnect. It is stored as orphaned even when no player object
        // is found.
        PlayerEventState saved = currentEvent.getSavedState(playerId);
        if (saved != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                saved.restore(player);
            }
            orphanedStates.put(playerId, saved);
        }

        // The event is notified last, after its saved state has been copied out.
        currentEvent.onPlayerDisconnect(playerId);
    }

    /**
     * Called when a player dies during an active event.
     */
    public void onPlayerDeath(ServerPlayer player) {
        if (currentEvent == null) return;
        // Deaths only count in the active phase, while respawns below are passed on in any running
        // phase.
        if (!currentEvent.isActive()) return;
        if (!currentEvent.isParticipant(player.getUUID())) return;

        currentEvent.onPlayerDeath(player);
    }

    public void onPlayerRespawn(ServerPlayer player) {
        if (currentEvent == null || !currentEvent.isRunning()) return;
        if (!currentEvent.isParticipant(player.getUUID())) return;
        currentEvent.onPlayerRespawn(player);
    }

    /**
     * Pass an attack between two participants of the active event to the event.
     */
    public boolean onPlayerAttackPlayer(ServerPlayer attacker, ServerPlayer victim) {
        if (currentEvent == null || !currentEvent.isActive()) return false;
        if (!currentEvent.isParticipant(attacker.getUUID())) return false;
        if (!currentEvent.isParticipant(victim.getUUID())) return false;
        return currentEvent.onPlayerAttackPlayer(attacker, victim);
    }

    public boolean isInEvent(UUID playerId) {
        return currentEvent != null && currentEvent.isRunning() && currentEvent.isParticipant(playerId);
    }

    /**
     * Requires the active phase, whereas the mining check below also accepts the announcement
     * phase. Both exclude eliminated participants.
     */
    public boolean isInBlockHunt(UUID playerId) {
        return currentEvent != null && "blockhunt".equals(currentEvent.getEventType())
            && currentEvent.isActive() && currentEvent.isParticipant(playerId)
            && !currentEvent.isEliminated(playerId);
    }

    public boolean isInMiningChallenge(UUID playerId) {
        return currentEvent != null && "mining".equals(currentEvent.getEventType())
            && currentEvent.isRunning() && currentEvent.isParticipant(playerId)
            && !currentEvent.isEliminated(playerId);
    }

    /**
     * Get saved state for a specific player (from current event or orphaned storage).
     */
    public PlayerEventState getSavedState(UUID playerId) {
        // A state held by the current event wins over an orphaned one for the same player.
        if (currentEvent != null) {
            PlayerEventState state = currentEvent.getSavedState(playerId);
            if (state != null) return state;
        }
        return orphanedStates.get(playerId);
    }

    /** Store an orphaned state for a player. */
    public void stashOrphanedState(UUID playerId, PlayerEventState state) {
        orphanedStates.put(playerId, state);
    }

    /** Remove and return an orphaned state for a player. */
    public PlayerEventState consumeOrphanedState(UUID playerId) {
        // Returns null when nothing is stored, and a second call for the same player also returns
        // null.
        return orphanedStates.remove(playerId);
    }

    public boolean isEventRunning() { return currentEvent != null && currentEvent.isRunning(); }
    public GameEvent getCurrentEvent() { return currentEvent; }
}
