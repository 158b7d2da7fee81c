/*
 * Handles one break of a player's one-block: it counts the break, and when the block count maps to
 * a new phase id it announces the phase, shifts the island's biomes, pays a 25-coin bonus and
 * refreshes the tab list. It then picks the replacement block from the current phase, lets a loot
 * chest take that block's place on scheduled breaks, may spawn a phase mob above the block, marks
 * the saved state dirty and refreshes the sidebar. Chests and mobs use the same schedule: the
 * count of breaks past the phase's start block, checked against each interval.
 */
package com.zenreria;

import com.zenreria.display.ProgressFormatter;
import com.zenreria.display.SidebarManager;
import com.zenreria.display.TabListManager;
import com.zenreria.phase.Phase;
import com.zenreria.phase.PhaseLoader;
import com.zenreria.phase.PhasePool;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;
import com.zenreria.world.BiomeShiftManager;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public class OneBlockManager {

    public static void onBlockBroken(ServerPlayer player, ServerLevel world, PlayerOneBlockData data) {
        // 1. Increment blocks broken
        data.incrementBlocksBroken();

        // 2. Check phase transition
        String previousPhase = data.getCurrentPhaseId();
        // The count is already incremented here, so the break that reaches a new phase's range
        // triggers the transition on that same break.
        String newPhaseId = PhaseLoader.getPhaseIdForBlockCount(data.getBlocksBroken());

        if (!previousPhase.equals(newPhaseId)) {
            data.setCurrentPhaseId(newPhaseId);
            // Announce phase transition
            player.sendSystemMessage(Component.literal("Phase up! You've entered the ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(ProgressFormatter.capitalize(newPhaseId))
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(Component.literal(" phase!").withStyle(ChatFormatting.GOLD)));

            OneBlockMod.LOGGER.info("Player {} advanced to phase '{}'",
                player.getName().getString(), newPhaseId);

            // Shift biomes around the island to match the new phase
            BiomeShiftManager.shiftBiome(world, data.getOneBlockPos(), newPhaseId);

            // Award phase transition bonus
            int phaseReward = 25;
            // The coins are added before the message is built, so the balance it shows already
            // includes the bonus.
            data.addCurrency(phaseReward);
            player.sendSystemMessage(Component.literal("+" + phaseReward + " OneCoins for reaching a new phase!")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" (Balance: " + data.getCurrency() + ")")
                    .withStyle(ChatFormatting.GRAY)));

            TabListManager.updatePlayerDisplayName(player);
            TabListManager.updateHeaderFooter(world);
        }

        // 3. Determine the new block from the current phase
        BlockState newBlock;
        // A null phase means dirt is placed, with no chest and no mob for this break.
        Phase phase = PhaseLoader.getPhaseForBlockCount(data.getBlocksBroken());
        if (phase != null) {
            newBlock = PhasePool.pickBlock(phase);
            // Before bedrock is found, avoid placing falling blocks
            if (!data.hasBedrock()) {
                // The loop retries up to 10 times after the first pick, so at most 11 picks are
                // made. If all of them are falling blocks, dirt is used instead.
                int maxRetries = 10;
                while (newBlock.getBlock() instanceof FallingBlock && maxRetries-- > 0) {
                    newBlock = PhasePool.pickBlock(phase);
                }
                if (newBlock.getBlock() instanceof FallingBlock) {
                    newBlock = Blocks.DIRT.defaultBlockState();
                }
            }
        } else {
            newBlock = Blocks.DIRT.defaultBlockState();
        }

        // 4. Check for chest spawn and place block
        boolean placedChest = false;
        if (phase != null) {
            // The chest is tried before the block is placed. When it succeeds, the block picked
            // above is discarded for this break.
            placedChest = tryPlaceChest(player, world, data, phase);
        }
        if (!placedChest) {
            world.setBlockAndUpdate(data.getOneBlockPos(), newBlock);
        }

        // 5. Check for mob spawn
        if (phase != null) {
            // Mob spawning is independent of the chest, so a mob can appear on top of a freshly
            // placed chest.
            trySpawnMob(player, world, data, phase);
        }

        // 6. Persist
        OneBlockState.get(world).setDirty();

        // 7. Update scoreboard if visible
        if (SidebarManager.isEnabled(player.getUUID())) {
            // Only players who turned the sidebar on get it redrawn.
            SidebarManager.update(player);
        }

        OneBlockMod.LOGGER.debug("Player {} broke one-block #{} (phase: {})",
            player.getName().getString(), data.getBlocksBroken(), data.getCurrentPhaseId());
    }

    private static boolean tryPlaceChest(ServerPlayer player, ServerLevel world,
                                          PlayerOneBlockData data, Phase phase) {
        int interval = phase.getChestSpawnInterval();
        // A zero or negative interval turns chests off and also keeps the modulo below from
        // dividing by zero.
        if (interval <= 0 || phase.getLootTable() == null) {
            return false;
        }

        // Calculate how many blocks into the current phase this is
        int blocksIntoPhase = data.getBlocksBroken() - phase.getStartBlock();
        // A chest replaces every interval-th block of the phase
        if (blocksIntoPhase > 0 && blocksIntoPhase % interval == 0) {
            // For example, with a start block of 100 and an interval of 20, chests appear at
            // counts 120, 140 and so on. Count 100 gives 0, which is excluded.
            BlockPos pos = data.getOneBlockPos();
            world.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());

            BlockEntity blockEntity = world.getBlockEntity(pos);
            // The loot table is only assigned; the chest is filled from it later. The method
            // returns true even when the block entity is not lootable, because the chest itself
            // was still placed.
            if (blockEntity instanceof RandomizableContainerBlockEntity lootable) {
                ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, phase.getLootTable());
                lootable.setLootTable(key);

                OneBlockMod.LOGGER.debug("Placed loot chest for player {} at block #{} (phase: {})",
                    player.getName().getString(), data.getBlocksBroken(), phase.getId());
            }
            return true;
        }
        return false;
    }

    private static void trySpawnMob(ServerPlayer player, ServerLevel world,
                                     PlayerOneBlockData data, Phase phase) {
        List<Phase.WeightedMob> mobs = phase.getMobs();
        if (mobs.isEmpty()) return;

        int interval = phase.getMobSpawnInterval();
        if (interval <= 0) return;

        int blocksIntoPhase = data.getBlocksBroken() - phase.getStartBlock();
        // This is the same schedule as for chests, so where both intervals divide the count, a
        // chest and a mob come on the same break.
        if (blocksIntoPhase <= 0 || blocksIntoPhase % interval != 0) return;

        // Weighted random selection
        Phase.WeightedMob selected = pickMob(mobs);
        if (selected == null) return;

        // Spawn the mob above the block
        BlockPos spawnPos = data.getOneBlockPos().above();
        // If create returns null, nothing spawns and nothing is logged.
        Entity entity = selected.entityType().create(world, EntitySpawnReason.EVENT);
        if (entity != null) {
            // The mob is centred on the block one level above the one-block, facing a random
            // direction.
            entity.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                ThreadLocalRandom.current().nextFloat() * 360f, 0f);
            world.addFreshEntity(entity);

            OneBlockMod.LOGGER.debug("Spawned {} for player {} at block #{}",
                selected.entityType().getDescriptionId(), player.getName().getString(),
                data.getBlocksBroken());
        }
    }

    /**
     * Draws a number below the total weight and returns the first mob whose running sum exceeds
     * it. For example, weights 3 and 1 give a total of 4: rolls 0–2 pick the first mob and roll 3
     * picks the second. The weights must sum to more than zero, because nextInt rejects a bound
     * that is not positive.
     */
    private static Phase.WeightedMob pickMob(List<Phase.WeightedMob> mobs) {
        int totalWeight = 0;
        for (Phase.WeightedMob wm : mobs) {
            totalWeight += wm.weight();
        }
        int roll = ThreadLocalRandom.current().nextInt(totalWeight);
        int cumulative = 0;
        for (Phase.WeightedMob wm : mobs) {
            cumulative += wm.weight();
            if (roll < cumulative) {
                return wm;
            }
        }
        // This is reached only if the loop finishes without returning.
        return mobs.getLast();
    }
}
