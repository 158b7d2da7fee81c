// Stand-in for Minecraft's CommandSourceStack (not the game): who runs a command (the console or a player), where, with what permissions.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    /** Host: {@code player} is null for the console, whose feedback prints as plain lines. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public ServerLevel getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        if (player != null) {
            player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        } else {
            server.print(plain(message));
        }
    }

    public PermissionSet permissions() {
        return permissions;
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.print(plain(message));
        }
    }

    /** Console feedback: the text without colour codes. */
    private static String plain(Component message) {
        return message.getString().replaceAll("\u00a7.", "");
    }
}
