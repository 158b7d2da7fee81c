// Stand-in for Minecraft's EntitySelector (not the game): a player name, or @a (all), @s (the source), @p (the nearest player).
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** The players this selector names, for the given source; empty if none (an unknown or offline name). */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        switch (text) {
            case "@a":
                return online;
            case "@s":
                return source.getPlayer() != null ? List.of(source.getPlayer()) : List.of();
            case "@p":
                if (source.getPlayer() != null) {
                    return List.of(source.getPlayer());
                }
                List<ServerPlayer> sameLevel = new ArrayList<>();
                for (ServerPlayer player : online) {
                    if (player.level() == source.getLevel()) {
                        sameLevel.add(player);
                    }
                }
                // The console stands at the level's origin.
                return sameLevel.stream()
                        .min(Comparator.comparingDouble(p -> p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ()))
                        .map(List::of)
                        .orElse(List.of());
            default:
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(text);
                return player != null ? List.of(player) : List.of();
        }
    }
}
