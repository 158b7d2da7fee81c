/*
 * Every tenth server tick, checks each online player's one-block in the overworld. If it has
 * become air, it places a block chosen from the phase that matches the player's broken-block
 * count, or dirt when no phase matches, then tells the player and writes a log line. Only
 * one-block worlds are checked, and players without one-block data are skipped.
 */
package com.zenreria.event;

import com.zenreria.OneBlockMod;
import com.zenreria.phase.Phase;
import com.zenreria.phase.PhaseLoader;
import com.zenreria.phase.PhasePool;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.OneBlockChunkGenerator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class OneBlockIntegrityHandler {

    /**
     * The counter is static, so it counts ticks across all calls. It resets to 0 on reaching 10,
     * which runs checks on ticks 10, 20, 30 and so on.
     */
    private static final int CHECK_INTERVAL = 10;
    private static int tickCounter = 0;

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        ServerLevel world = server.overworld();
        if (!(world.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) return;

        OneBlockState state = OneBlockState.get(world);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerOneBlockData data = state.getPlayerData(player.getUUID());
            if (data == null) continue;

            BlockPos pos = data.getOneBlockPos();
            // Positions in unloaded chunks are skipped, so the check never reads or writes blocks
            // there.
            if (!world.isLoaded(pos)) continue;

            BlockState blockAt = world.getBlockState(pos);
            // Any non-air block, whatever it is, is left alone; only an emptied one-block is
            // restored.
            if (blockAt.isAir()) {
                // A null phase means no phase covers the current broken-block count, which leads
                // to the dirt fallback.
                Phase phase = PhaseLoader.getPhaseForBlockCount(data.getBlocksBroken());
                BlockState newBlock;
                if (phase != null) {
                    newBlock = PhasePool.pickBlock(phase);
                } else {
                    newBlock = Blocks.DIRT.defaultBlockState();
                }
                world.setBlockAndUpdate(pos, newBlock);

                player.sendSystemMessage(Component.literal("Your one-block was destroyed and has been restored!")
                        .withStyle(ChatFormatting.YELLOW));

                OneBlockMod.LOGGER.info("Restored one-block for player {} (destroyed externally)",
                        player.getName().getString());
            }
        }
    }
}
