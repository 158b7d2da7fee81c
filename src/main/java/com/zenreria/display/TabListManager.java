package com.zenreria.display;

import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * The tab list: each player's phase beside their name, and a header and footer with the number of
 * players online. The phase is the prefix of a team of the player's own on the server's scoreboard,
 * whose teams the game sends to every client.
 */
public class TabListManager {

    /**
     * "[Plains] Alice": the phase in its colour before the name in white. Players without a one-block
     * keep their plain name.
     */
    public static void updatePlayerDisplayName(ServerPlayer player) {
        PlayerOneBlockData data = OneBlockState.get(player.level().getServer().overworld())
            .getPlayerData(player.getUUID());
        if (data == null) return;
        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        String teamName = "ob_" + player.getScoreboardName();
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
        }
        String phaseId = data.getCurrentPhaseId();
        team.setPlayerPrefix(Component.literal("[" + ProgressFormatter.capitalize(phaseId) + "] ")
            .withStyle(ProgressFormatter.getPhaseColor(phaseId)));
        team.setColor(ChatFormatting.WHITE);
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
    }

    public static void updateAllDisplayNames(ServerLevel world) {
        for (ServerPlayer player : world.getServer().getPlayerList().getPlayers()) {
            updatePlayerDisplayName(player);
        }
    }

    /** Sends every online player the header and footer. */
    public static void updateHeaderFooter(ServerLevel world) {
        ClientboundTabListPacket packet = headerFooter(world);
        for (ServerPlayer player : world.getServer().getPlayerList().getPlayers()) {
            player.connection.send(packet);
        }
    }

    /** Sends a joining player the current header and footer; the game sends them everyone's teams. */
    public static void sendToPlayer(ServerPlayer player) {
        player.connection.send(headerFooter(player.level().getServer().overworld()));
    }

    private static ClientboundTabListPacket headerFooter(ServerLevel world) {
        int online = world.getServer().getPlayerList().getPlayers().size();
        Component header = Component.literal("OneBlock").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        Component footer = Component.literal("Players online: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(String.valueOf(online)).withStyle(ChatFormatting.WHITE));
        return new ClientboundTabListPacket(header, footer);
    }
}
