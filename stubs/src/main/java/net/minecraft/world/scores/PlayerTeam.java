// Stand-in for Minecraft's PlayerTeam (not the game): a team's name prefix and colour, as a tab list shows them.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private Component playerPrefix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix == null ? Component.empty() : prefix;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    /** A member's name as clients show it: the prefix, then the name in the team's colour. */
    public MutableComponent formatName(String name) {
        return playerPrefix.copy().append(Component.literal(name).withStyle(color));
    }
}
