/*
 * Keeps a per-player one-block progress sidebar by sending scoreboard packets built from a private
 * objective, so the server's own scoreboard is never changed. Turning it on through toggle records
 * the player in shownLines and sends the create and display packets before the first update. After
 * that, update rebuilds the lines from the player's saved block count and phase, resets lines that
 * are gone and re-sends a score for every current line. Calling update for a player who never
 * toggled still records them, which makes isEnabled true.
 */
package com.zenreria.display;

import com.zenreria.phase.Phase;
import com.zenreria.phase.PhaseLoader;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * The per-player one-block progress sidebar. Like the scavenger sidebar it is sent to each player
 * alone through packets, from a scoreboard that is never attached to the server.
 */
public class SidebarManager {

    /**
     * Every score and reset packet names the objective by this string, so it has to match the name
     * given to addObjective below.
     */
    private static final String OBJECTIVE_NAME = "ob_progress";
    /**
     * This scoreboard exists only to construct the Objective that the packets carry.
     */
    private static final Scoreboard DUMMY_SCOREBOARD = new Scoreboard();
    /**
     * BlankFormat as the objective's number format hides the score numbers, which serve only to
     * order the lines.
     */
    private static final Objective OBJECTIVE = DUMMY_SCOREBOARD.addObjective(
        OBJECTIVE_NAME,
        ObjectiveCriteria.DUMMY,
        Component.literal("OneBlock").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
        ObjectiveCriteria.RenderType.INTEGER,
        false,
        BlankFormat.INSTANCE
    );

    /** Players with the sidebar on, mapped to the lines they were last sent. */
    private static final Map<UUID, List<String>> shownLines = new HashMap<>();

    /**
     * Shows or hides the sidebar and returns true when it is now shown.
     */
    public static boolean toggle(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A non-null result means the sidebar was on, and method 1 of the objective packet removes
        // the objective from that client.
        if (shownLines.remove(uuid) != null) {
            player.connection.send(new ClientboundSetObjectivePacket(OBJECTIVE, 1));
            return false;
        }
        // Storing an empty list means update finds no earlier lines and sends no resets.
        shownLines.put(uuid, List.of());
        // Method 0 creates the objective on the client, which has to happen before the display
        // packet puts it in the sidebar slot and before any score arrives.
        player.connection.send(new ClientboundSetObjectivePacket(OBJECTIVE, 0));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, OBJECTIVE));
        update(player);
        return true;
    }

    public static boolean isEnabled(UUID playerId) {
        return shownLines.containsKey(playerId);
    }

    /**
     * Redraws the player's sidebar. Lines double as score holders, so lines that are gone are
     * reset and the rest get scores from the top down.
     */
    public static void update(ServerPlayer player) {
        UUID uuid = player.getUUID();
        List<String> lines = buildLines(player);
        // Returns the lines sent last time, or null for a player with no entry.
        List<String> previous = shownLines.put(uuid, lines);
        if (previous != null) {
            for (String oldLine : previous) {
                // The text of each line is its own score holder. A changed line, such as Blocks:
                // 12 becoming Blocks: 13, is therefore a holder that is gone, and it must be reset
                // or the old text stays on screen.
                if (!lines.contains(oldLine)) {
                    player.connection.send(new ClientboundResetScorePacket(oldLine, OBJECTIVE_NAME));
                }
            }
        }
        // Higher scores sort higher. With five lines, the first gets 5 and the last gets 1, which
        // keeps the built order from top to bottom.
        for (int i = 0; i < lines.size(); i++) {
            player.connection.send(new ClientboundSetScorePacket(
                lines.get(i), OBJECTIVE_NAME, lines.size() - i,
                Optional.empty(), Optional.of(BlankFormat.INSTANCE)));
        }
    }

    /** Forgets a player who disconnected. */
    public static void remove(UUID playerId) {
        shownLines.remove(playerId);
    }

    private static List<String> buildLines(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        PlayerOneBlockData data = OneBlockState.get(player.level().getServer().overworld())
            .getPlayerData(player.getUUID());
        // With no saved data, the sidebar shows a single line.
        if (data == null) {
            lines.add(ChatFormatting.GRAY + "No one-block yet");
            return lines;
        }
        // The two separators differ, ten dashes here and nine at the end, because identical text
        // would be one score holder and show as one line.
        lines.add(ChatFormatting.DARK_GRAY + "----------");
        Phase phase = PhaseLoader.getPhaseForBlockCount(data.getBlocksBroken());
        // If no phase matches the block count, the stored phase id still names and colours this
        // line, but the progress line is skipped.
        String phaseId = phase != null ? phase.getId() : data.getCurrentPhaseId();
        lines.add(ChatFormatting.GRAY + "Phase: " + ProgressFormatter.getPhaseColor(phaseId)
            + ProgressFormatter.capitalize(phaseId));
        lines.add(ChatFormatting.GRAY + "Blocks: " + ChatFormatting.WHITE + data.getBlocksBroken());
        if (phase != null) {
            int inPhase = ProgressFormatter.getBlocksInPhase(data.getBlocksBroken(), phase);
            int length = ProgressFormatter.getPhaseLength(phase);
            // For a phase from 0 whose next phase starts at 50, with 12 blocks broken, the bar has
            // 12*10/50 = 2 filled cells followed by 12/50. A length of 0, meaning no end block,
            // shows the count into the final phase instead.
            lines.add(length > 0
                ? ChatFormatting.GREEN + ProgressFormatter.formatProgressBar(inPhase, length, 10)
                    + ChatFormatting.WHITE + " " + inPhase + "/" + length
                : ChatFormatting.LIGHT_PURPLE + "" + inPhase + " into final phase");
        }
        lines.add(ChatFormatting.DARK_GRAY + "---------");
        return lines;
    }
}
