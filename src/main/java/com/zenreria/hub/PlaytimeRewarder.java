/*
 * Every configured number of server ticks, gives each online player who has one-block data a
 * configured amount of currency and tells them so in chat. The counter is static and shared across
 * calls, and both reward settings are read from config on every tick.
 */
package com.zenreria.hub;

import com.zenreria.config.OneBlockConfig;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlaytimeRewarder {
    private static int rewardIntervalTicks() {
        // Converts minutes to ticks at 20 ticks per second; for example, 5 minutes gives 5 * 60 *
        // 20 = 6000 ticks.
        return OneBlockConfig.get().economy.playtimeRewardIntervalMinutes * 60 * 20;
    }

    private static int rewardAmount() {
        return OneBlockConfig.get().economy.playtimeRewardAmount;
    }

    private static int tickCounter = 0;

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < rewardIntervalTicks()) return;
        tickCounter = 0;

        int rewardAmount = rewardAmount();
        // A non-positive amount turns the reward off, but the counter has already been reset, so
        // the next check waits a full interval.
        if (rewardAmount <= 0) return;

        OneBlockState state = OneBlockState.get(server.overworld());

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerOneBlockData data = state.getPlayerData(player.getUUID());
            // Players who have no one-block data yet are skipped and get no message.
            if (data == null) continue;

            data.addCurrency(rewardAmount);
            player.sendSystemMessage(Component.literal("+" + rewardAmount + " OneCoin for playing!")
                    .withStyle(ChatFormatting.GOLD));
        }

        state.setDirty();
    }
}
