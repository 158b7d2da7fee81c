/*
 * After a respawn, hands players who are in an arena event to the event manager. Otherwise it
 * restores a waiting pre-event state if there is one. Failing both, in a one-block world it resets
 * the respawn point and moves the player onto their one-block. Each earlier branch returns, so at
 * most one of the three runs.
 */
package com.zenreria.event;

import com.zenreria.OneBlockMod;
import com.zenreria.event.arena.EventManager;
import com.zenreria.event.arena.PlayerEventState;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.OneBlockChunkGenerator;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerRespawnHandler implements ServerPlayerEvents.AfterRespawn {

    @Override
    public void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        if (EventManager.getInstance().isInEvent(newPlayer.getUUID())) {
            EventManager.getInstance().onPlayerRespawn(newPlayer);
            return;
        }

        // Taking the saved state from the event manager before restoring lets it be restored once.
        // The restore runs later on the server thread and looks the player up again by UUID. In
        // this branch the respawn point and position are not reset to the one-block.
        PlayerEventState orphaned = EventManager.getInstance().consumeOrphanedState(newPlayer.getUUID());
        if (orphaned != null) {
            newPlayer.level().getServer().execute(() -> {
                ServerPlayer current = newPlayer.level().getServer().getPlayerList().getPlayer(newPlayer.getUUID());
                if (current != null) {
                    orphaned.restore(current);
                }
            });
            OneBlockMod.LOGGER.debug("Restored orphaned event state for {}",
                    newPlayer.getName().getString());
            return;
        }

        ServerLevel overworld = newPlayer.level().getServer().overworld();
        // Worlds built by other generators keep vanilla respawn behaviour.
        if (!(overworld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) {
            return;
        }

        OneBlockState state = OneBlockState.get(overworld);
        PlayerOneBlockData data = state.getPlayerData(newPlayer.getUUID());
        // Players without one-block data keep wherever vanilla respawned them.
        if (data == null) return;

        // The join handler's helpers are reused, so respawning and joining place the player the
        // same way.
        PlayerJoinHandler.setRespawnToOneBlock(newPlayer, overworld, data);
        PlayerJoinHandler.teleportToOneBlock(newPlayer, overworld, data);

        OneBlockMod.LOGGER.debug("Player {} respawned at one-block {}", newPlayer.getName().getString(), data.getOneBlockPos());
    }
}
