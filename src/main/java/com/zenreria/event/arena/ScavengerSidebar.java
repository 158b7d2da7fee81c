/*
 * Draws each player's checklist on a sidebar by sending scoreboard packets straight to that
 * player, without touching the server's own scoreboard. update builds the text lines from a
 * ScavengerTracker and compares them with what that player was last sent. Only on a change does it
 * reset vanished lines and resend the rest, and it creates and shows the objective the first time
 * a player is updated. remove and removeAll take the objective away again, while clear only
 * forgets the per-player state.
 */
package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Manages a SIDEBAR objective for the Scavenger Hunt event,
 * showing the per-player checklist with found/not-found status.
 */
public class ScavengerSidebar {

    private static final String OBJECTIVE_NAME = "ob_scavenger";
    /**
     * A standalone scoreboard used only to build the objective carried by the packets. Nothing
     * here registers it with the server.
     */
    private static final Scoreboard DUMMY_SCOREBOARD = new Scoreboard();
    private static final Objective DUMMY_OBJECTIVE = DUMMY_SCOREBOARD.addObjective(
        OBJECTIVE_NAME,
        ObjectiveCriteria.DUMMY,
        Component.literal("Scavenger Hunt").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
        ObjectiveCriteria.RenderType.INTEGER,
        false,
        BlankFormat.INSTANCE
    );

    /**
     * The line list last sent to each player, used both to skip unchanged updates and to know
     * which score entries to reset.
     */
    private final Map<UUID, List<String>> lastSentLines = new HashMap<>();
    /**
     * Players whose client has been sent the objective. An entry here means a remove packet is
     * needed to take it away.
     */
    private final Set<UUID> initializedPlayers = new HashSet<>();

    /**
     * Updates the scavenger checklist sidebar for a player.
     */
    public void update(ServerPlayer player, ScavengerTracker tracker) {
        UUID uuid = player.getUUID();
        List<String> lines = buildLines(uuid, tracker);

        List<String> previous = lastSentLines.get(uuid);
        // Lists compare element by element, so any changed item, count or score triggers a resend.
        // On a player's first update previous is null and never equals.
        if (lines.equals(previous)) {
            return;
        }

        // Remove old lines that are no longer present
        if (previous != null) {
            // Each line's text is its own score holder name. A line whose text changed, such as an
            // item becoming struck through, must be reset or the old entry would stay on screen.
            for (String oldLine : previous) {
                if (!lines.contains(oldLine)) {
                    player.connection.send(
                        new ClientboundResetScorePacket(oldLine, OBJECTIVE_NAME));
                }
            }
        }

        // add returns true only the first time, so the create (mode 0) and display packets go out
        // once per player until remove or clear.
        if (initializedPlayers.add(uuid)) {
            player.connection.send(new ClientboundSetObjectivePacket(DUMMY_OBJECTIVE, 0));
            player.connection.send(
                new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, DUMMY_OBJECTIVE));
        }

        for (int i = 0; i < lines.size(); i++) {
            // The sidebar sorts by score in descending order, so giving the first line the highest
            // score keeps list order: with seven lines the scores run from 7 down to 1. Every line
            // is resent, not only the new ones.
            int score = lines.size() - i;
            player.connection.send(
                new ClientboundSetScorePacket(
                    lines.get(i), OBJECTIVE_NAME, score,
                    Optional.empty(), Optional.of(BlankFormat.INSTANCE)));
        }
        lastSentLines.put(uuid, lines);
    }

    /**
     * Removes the scavenger sidebar from a player.
     */
    public void remove(ServerPlayer player) {
        UUID uuid = player.getUUID();
        lastSentLines.remove(uuid);
        if (initializedPlayers.remove(uuid)) {
            // Mode 1 removes the objective, and with it all its lines, from that client.
            player.connection.send(new ClientboundSetObjectivePacket(DUMMY_OBJECTIVE, 1));
        }
    }

    /**
     * Removes the sidebar from multiple players.
     */
    public void removeAll(Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            remove(player);
        }
    }

    /**
     * Clears per-player state without sending packets.
     */
    public void clear() {
        // Clients keep whatever sidebar they show. The next update treats every player as new and
        // recreates the objective.
        lastSentLines.clear();
        initializedPlayers.clear();
    }

    private List<String> buildLines(UUID playerId, ScavengerTracker tracker) {
        List<String> lines = new ArrayList<>();

        List<ScavengerItemPool.ScavengerItem> checklist = tracker.getChecklist();
        // The two separators differ in length (ten and nine dashes) because lines double as score
        // holder names, and identical text would merge into one entry.
        lines.add(ChatFormatting.DARK_GRAY + "----------");
        for (int i = 0; i < checklist.size(); i++) {
            ScavengerItemPool.ScavengerItem item = checklist.get(i);
            // Position i in the checklist is the same index the tracker records as found.
            boolean found = tracker.isFound(playerId, i);
            String tierTag = tierColor(item.tier()) + "[" + item.tier().points + "] ";
            if (found) {
                lines.add(ChatFormatting.GREEN + "\u2714 " + tierTag
                    + ChatFormatting.GREEN + ChatFormatting.STRIKETHROUGH + item.displayName());
            } else {
                lines.add(ChatFormatting.WHITE + "  " + tierTag
                    + ChatFormatting.WHITE + item.displayName());
            }
        }
        lines.add(ChatFormatting.DARK_GRAY + "---------");

        int foundCount = tracker.getFoundCount(playerId);
        int total = tracker.getTotalItems();
        int score = tracker.getScore(playerId);
        int maxScore = tracker.getMaxScore();

        lines.add(ChatFormatting.GOLD + "Items: " + ChatFormatting.WHITE + foundCount + "/" + total);
        lines.add(ChatFormatting.GOLD + "Score: " + ChatFormatting.WHITE + score + "/" + maxScore);

        return lines;
    }

    private String tierColor(ScavengerItemPool.Tier tier) {
        return switch (tier) {
            case EASY -> ChatFormatting.GRAY.toString();
            case MEDIUM -> ChatFormatting.YELLOW.toString();
            case HARD -> ChatFormatting.RED.toString();
            case BONUS -> ChatFormatting.LIGHT_PURPLE.toString();
        };
    }
}
