package com.zenreria.display;

import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The tab list: each player's phase beside their name, and a header and footer with the number of
 * players online.
 */
public class TabListManager {

    /** Sends every online player this player's tab-list name. */
    public static void updatePlayerDisplayName(ServerPlayer player) {
        ClientboundPlayerInfoUpdatePacket packet = nameEntry(player);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            viewer.connection.send(packet);
        }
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

    /** Sends a joining player the current header, footer and everyone's names. */
    public static void sendToPlayer(ServerPlayer player) {
        player.connection.send(headerFooter(player.level().getServer().overworld()));
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            player.connection.send(nameEntry(other));
        }
    }

    /** "[Plains] Alice", in the phase's colour; players without a one-block keep their plain name. */
    private static ClientboundPlayerInfoUpdatePacket nameEntry(ServerPlayer player) {
        PlayerOneBlockData data = OneBlockState.get(player.level().getServer().overworld())
            .getPlayerData(player.getUUID());
        Component name = Component.literal(player.getName().getString()).withStyle(ChatFormatting.WHITE);
        if (data != null) {
            String phaseId = data.getCurrentPhaseId();
            name = Component.literal("[" + ProgressFormatter.capitalize(phaseId) + "] ")
                .withStyle(ProgressFormatter.getPhaseColor(phaseId))
                .append(name);
        }
        return new ClientboundPlayerInfoUpdatePacket(player.getUUID(), name);
    }

    private static ClientboundTabListPacket headerFooter(ServerLevel world) {
        int online = world.getServer().getPlayerList().getPlayers().size();
        Component header = Component.literal("OneBlock").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        Component footer = Component.literal("Players online: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(String.valueOf(online)).withStyle(ChatFormatting.WHITE));
        return new ClientboundTabListPacket(header, footer);
    }
}
