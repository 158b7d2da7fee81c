/*
 * Runs on the server before a block is broken and decides whether vanilla breaking goes ahead:
 * returning true lets it proceed and returning false cancels it. Players in a block hunt or mining
 * challenge are handed to the event manager first. Otherwise, in a world made by the one-block
 * generator, breaking the player's own one-block is handled here: drops go to the inventory, the
 * block is cleared, a player standing in its column is lifted, and the one-block manager is
 * notified with the player's data.
 */
package com.zenreria.event;

import com.zenreria.OneBlockManager;
import com.zenreria.event.arena.EventManager;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.OneBlockChunkGenerator;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockBreakHandler implements PlayerBlockBreakEvents.Before {

    @Override
    public boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Client-side calls pass straight through, because everything below casts to server types.
        if (world.isClientSide()) return true;

        ServerLevel serverWorld = (ServerLevel) world;
        ServerPlayer serverPlayer = (ServerPlayer) player;

        // The event manager's result means "cancelled", so in a block hunt vanilla breaking
        // proceeds unless the manager vetoes it.
        if (EventManager.getInstance().isInBlockHunt(serverPlayer.getUUID())) {
            boolean cancelled = EventManager.getInstance().onBlockBreak(serverPlayer, pos);
            return !cancelled;
        }

        // In a mining challenge the block is removed here rather than by vanilla, and the break is
        // cancelled either way, so the vanilla path produces no drops.
        if (EventManager.getInstance().isInMiningChallenge(serverPlayer.getUUID())) {
            boolean cancelled = EventManager.getInstance().onBlockBreak(serverPlayer, pos);
            if (cancelled) {
                return false;
            }
            serverWorld.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            return false;
        }

        // Worlds built by other generators keep vanilla behaviour.
        if (!(serverWorld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) {
            return true;
        }

        OneBlockState oneBlockState = OneBlockState.get(serverWorld);
        PlayerOneBlockData data = oneBlockState.getPlayerData(serverPlayer.getUUID());

        // Players without one-block data, or breaking any block other than their own one-block,
        // break normally.
        if (data == null) return true;

        if (!pos.equals(data.getOneBlockPos())) return true;

        // Drops are only granted outside creative and with a suitable tool. Any stack the
        // inventory cannot take is dropped at the player.
        if (!serverPlayer.isCreative() && serverPlayer.hasCorrectToolForDrops(state)) {
            List<ItemStack> drops = Block.getDrops(
                    state, serverWorld, pos, blockEntity, serverPlayer, serverPlayer.getMainHandItem());
            for (ItemStack drop : drops) {
                if (!serverPlayer.getInventory().add(drop)) {
                    serverPlayer.drop(drop, false);
                }
            }
            // The true flag lets the block run its after-break effects, such as experience, since
            // the vanilla break that would do so is cancelled.
            state.spawnAfterBreak(serverWorld, pos, serverPlayer.getMainHandItem(), true);
        }

        // The block is cleared even in creative, where no drops were given.
        serverWorld.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());

        // Lift a player standing on the broken block so they don't fall into the gap
        double px = serverPlayer.getX();
        double pz = serverPlayer.getZ();
        // The column test is inclusive on both edges. For a block at x=10, a player at x=10.5 or
        // x=11.0 counts as standing over it.
        if (px >= pos.getX() && px <= pos.getX() + 1.0 &&
                pz >= pos.getZ() && pz <= pos.getZ() + 1.0) {
            double playerFeetY = serverPlayer.getY();
            double blockTopY = pos.getY() + 1.0;
            // The player is only lifted if their feet are below the block's top face. For a block
            // at y=64 they are moved up to y=65, keeping x and z.
            if (playerFeetY < blockTopY) {
                serverPlayer.teleportTo(px, blockTopY, pz);
            }
        }

        // The manager is called only after the position is air.
        OneBlockManager.onBlockBroken(serverPlayer, serverWorld, data);

        // Vanilla breaking is cancelled because the break has already been carried out above.
        return false;
    }
}
