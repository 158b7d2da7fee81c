/*
 * When a player's connection is ready in a one-block world, restores any waiting pre-event state,
 * gives a first-time player a one-block seeded with grass, then points their respawn above it and
 * teleports them there. It also refreshes the tab list. The respawn and teleport helpers are
 * shared with the respawn handler, so both paths place the player identically.
 */
package com.zenreria.event;

import com.zenreria.OneBlockMod;
import com.zenreria.display.TabListManager;
import com.zenreria.event.arena.EventManager;
import com.zenreria.event.arena.PlayerEventState;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.OneBlockChunkGenerator;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelData;

public class PlayerJoinHandler implements ServerPlayConnectionEvents.Join {

    @Override
    public void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server) {
        ServerPlayer player = handler.getPlayer();
        ServerLevel overworld = server.overworld();

        if (!(overworld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) {
            return;
        }

        UUID playerId = player.getUUID();
        OneBlockState state = OneBlockState.get(overworld);

        // Saved event state is only taken for players not in an event right now. Restoring is
        // queued on the server thread and looks the player up again by UUID, so it is skipped if
        // they have left by then.
        if (!EventManager.getInstance().isInEvent(playerId)) {
            PlayerEventState savedState = EventManager.getInstance().consumeOrphanedState(playerId);
            if (savedState != null) {
                OneBlockMod.LOGGER.info("Player {} had orphaned event state — restoring pre-event state",
                        player.getName().getString());
                server.execute(() -> {
                    ServerPlayer current = server.getPlayerList().getPlayer(playerId);
                    if (current != null) {
                        savedState.restore(current);
                    }
                });
            }
        }

        // Only players with no data yet are assigned a position, so rejoining players keep their
        // existing one-block.
        if (!state.hasPlayer(playerId)) {
            PlayerOneBlockData data = state.assignPlayer(playerId);

            BlockPos pos = data.getOneBlockPos();
            overworld.setBlockAndUpdate(pos, Blocks.GRASS_BLOCK.defaultBlockState());

            OneBlockMod.LOGGER.info("New player {} assigned one-block at {}", player.getName().getString(), pos);
        }

        // The respawn point is set before the teleport, matching the order used after a respawn.
        setRespawnToOneBlock(player, overworld, state.getPlayerData(playerId));
        teleportToOneBlock(player, overworld, state.getPlayerData(playerId));

        TabListManager.updatePlayerDisplayName(player);
        TabListManager.sendToPlayer(player);

        // Names and the header/footer for everyone are refreshed in a later server task rather
        // than inside the join callback.
        server.execute(() -> {
            TabListManager.updateAllDisplayNames(overworld);
            TabListManager.updateHeaderFooter(overworld);
        });

    }

    /**
     * Respawn is set in the world's dimension at the block above the one-block, keeping the
     * player's current facing. A one-block at (100, 64, -20) gives a respawn at (100, 65, -20).
     */
    public static void setRespawnToOneBlock(ServerPlayer player, ServerLevel world, PlayerOneBlockData data) {
        BlockPos spawnPos = data.getOneBlockPos().above();
        LevelData.RespawnData respawnData = LevelData.RespawnData.of(
                world.dimension(), spawnPos, player.getYRot(), player.getXRot());
        ServerPlayer.RespawnConfig config = new ServerPlayer.RespawnConfig(respawnData, true);
        player.setRespawnPosition(config, false);
    }

    public static void teleportToOneBlock(ServerPlayer player, ServerLevel world, PlayerOneBlockData data) {
        BlockPos spawnPos = data.getOneBlockPos().above();
        // Make sure the target chunk is loaded before teleporting
        world.getChunkAt(spawnPos);
        // Adding 0.5 centres the player on the block. For (100, 65, -20) the target is (100.5, 65,
        // -19.5), and the empty set makes all coordinates absolute.
        player.teleportTo(world, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), false);
    }
}
