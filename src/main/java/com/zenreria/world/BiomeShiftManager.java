/*
 * Rewrites the biome of chunks around an island so they match a phase, and resends the changed
 * chunks to nearby players. Each phase id maps to the biome key "oneblock:<phaseId>_phase" in the
 * level's biome registry. shiftBiome covers only chunks that are already loaded inside the claim
 * square, fills every biome cell in them and then pushes fresh chunk packets. onChunkLoad handles
 * a single chunk in levels using OneBlockChunkGenerator, giving it the current phase biome of the
 * first stored island whose claim square it overlaps. Both paths share setBiomeForChunk and read
 * the radius from OneBlockState.claimRadius().
 */
package com.zenreria.world;

import com.zenreria.OneBlockMod;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;

/**
 * Manages biome changes for island areas when phases progress.
 */
public class BiomeShiftManager {

    /**
     * Shifts the biome for all loaded chunks within an island's claim radius around the
     * specified center position. After modifying biomes, sends chunk update packets
     * to all players within view distance of those chunks.
     *
     * @param world      the server level
     * @param islandCenter the center BlockPos of the island
     * @param phaseId    the phase ID used to look up the biome
     */
    public static void shiftBiome(ServerLevel world, BlockPos islandCenter, String phaseId) {
        // For example, phase id "nether" gives the key oneblock:nether_phase.
        Identifier biomeId = Identifier.fromNamespaceAndPath("oneblock", phaseId + "_phase");
        ResourceKey<Biome> biomeKey = ResourceKey.create(Registries.BIOME, biomeId);
        // get returns an empty Optional for an unregistered key, so an unknown phase only logs a
        // warning and leaves all chunks unchanged.
        Optional<Holder.Reference<Biome>> biomeEntry = world.registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .get(biomeKey);
        if (biomeEntry.isEmpty()) {
            OneBlockMod.LOGGER.warn("Biome '{}' not found in registry, skipping biome shift", biomeId);
            return;
        }
        Holder<Biome> biome = biomeEntry.get();

        int claimRadius = OneBlockState.claimRadius();

        // An arithmetic shift by 4 floors a block coordinate to its chunk, negatives included.
        // With center x 0 and radius 20, min is -20>>4 = -2 and max is 20>>4 = 1, so chunks -2 to
        // 1 are visited.
        int minChunkX = (islandCenter.getX() - claimRadius) >> 4;
        int maxChunkX = (islandCenter.getX() + claimRadius) >> 4;
        int minChunkZ = (islandCenter.getZ() - claimRadius) >> 4;
        int maxChunkZ = (islandCenter.getZ() + claimRadius) >> 4;

        List<LevelChunk> modifiedChunks = new ArrayList<>();

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // getChunkNow does not load or generate, so chunks that are not loaded are skipped
                // here and are left for onChunkLoad.
                LevelChunk chunk = world.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // The whole chunk is changed, so blocks past the claim edge that share a chunk
                // with it change too.
                setBiomeForChunk(chunk, biome);
                modifiedChunks.add(chunk);
            }
        }

        // Packets are sent only after every chunk has been rewritten, so each packet carries the
        // final biome data.
        sendChunkUpdates(world, modifiedChunks);
        OneBlockMod.LOGGER.info("Shifted biome to '{}' for island at {} ({} chunks updated)",
            phaseId, islandCenter, modifiedChunks.size());
    }

    /**
     * Sets the biome for every section in a LevelChunk by directly accessing
     * each section's PalettedContainer.
     */
    private static void setBiomeForChunk(LevelChunk chunk, Holder<Biome> biome) {
        LevelChunkSection[] sections = chunk.getSections();
        for (LevelChunkSection section : sections) {
            // A null section has no biome storage to change.
            if (section == null) {
                continue;
            }
            PalettedContainerRO<Holder<Biome>> container = section.getBiomes();
            // A section whose biome container is not a mutable PalettedContainer is skipped.
            if (container instanceof PalettedContainer<Holder<Biome>> palettedContainer) {
                // Biomes are stored as a 4x4x4 grid per section, each cell spanning 4x4x4 blocks,
                // so these 64 writes cover the full 16x16x16 section.
                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 4; y++) {
                        for (int z = 0; z < 4; z++) {
                            palettedContainer.set(x, y, z, biome);
                        }
                    }
                }
            }
        }
    }

    private static void sendChunkUpdates(ServerLevel world, List<LevelChunk> chunks) {
        List<ServerPlayer> players = world.players();
        if (players.isEmpty()) {
            return;
        }

        int viewDistance = world.getServer().getPlayerList().getViewDistance();

        for (LevelChunk chunk : chunks) {
            // One packet is built per chunk and reused for every player it is sent to.
            ClientboundLevelChunkWithLightPacket packet = new ClientboundLevelChunkWithLightPacket(
                chunk, world.getLightEngine(), null, null
            );
            ChunkPos chunkPos = chunk.getPos();

            for (ServerPlayer player : players) {
                // A player gets a copy only if their chunk lies within the server view distance on
                // both axes.
                if (isPlayerTrackingChunk(player, chunkPos, viewDistance)) {
                    player.connection.send(packet);
                }
            }
        }
    }

    private static boolean isPlayerTrackingChunk(ServerPlayer player, ChunkPos chunkPos, int viewDistance) {
        int playerChunkX = player.chunkPosition().x();
        int playerChunkZ = player.chunkPosition().z();
        int dx = Math.abs(chunkPos.x() - playerChunkX);
        int dz = Math.abs(chunkPos.z() - playerChunkZ);
        // A square test: with view distance 10 and the player in chunk (0,0), chunk (10,-10)
        // passes but chunk (11,0) fails.
        return dx <= viewDistance && dz <= viewDistance;
    }

    /**
     * Called when a chunk is loaded. If the chunk falls within a known island's
     * claim radius, sets its biome to match the island's current phase.
     */
    public static void onChunkLoad(ServerLevel world, LevelChunk chunk) {
        // Levels that use another generator keep their generated biomes.
        if (!(world.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator)) {
            return;
        }

        OneBlockState state = OneBlockState.get(world);
        ChunkPos chunkPos = chunk.getPos();

        for (Map.Entry<UUID, PlayerOneBlockData> entry : state.getAllPlayers().entrySet()) {
            PlayerOneBlockData data = entry.getValue();
            BlockPos islandCenter = data.getOneBlockPos();
            int claimRadius = OneBlockState.claimRadius();

            int chunkMinX = chunkPos.getMinBlockX();
            // Adding 15 gives the inclusive last block of the 16-wide chunk.
            int chunkMaxX = chunkMinX + 15;
            int chunkMinZ = chunkPos.getMinBlockZ();
            int chunkMaxZ = chunkMinZ + 15;

            int claimMinX = islandCenter.getX() - claimRadius;
            int claimMaxX = islandCenter.getX() + claimRadius;
            int claimMinZ = islandCenter.getZ() - claimRadius;
            int claimMaxZ = islandCenter.getZ() + claimRadius;

            // Inclusive rectangle overlap: a chunk spanning x 0 to 15 against a center at x 40
            // fails with radius 24 (claim starts at 16) and passes with radius 25 (claim starts at
            // 15).
            boolean chunkOverlapsIsland = (chunkMaxX >= claimMinX && chunkMinX <= claimMaxX
                && chunkMaxZ >= claimMinZ && chunkMinZ <= claimMaxZ);

            if (chunkOverlapsIsland) {
                String phaseId = data.getCurrentPhaseId();
                Identifier biomeId = Identifier.fromNamespaceAndPath("oneblock", phaseId + "_phase");
                ResourceKey<Biome> biomeKey = ResourceKey.create(Registries.BIOME, biomeId);
                Optional<Holder.Reference<Biome>> biomeEntry = world.registryAccess()
                        .lookupOrThrow(Registries.BIOME)
                        .get(biomeKey);
                // A missing biome is skipped without logging, unlike shiftBiome.
                if (biomeEntry.isPresent()) {
                    setBiomeForChunk(chunk, biomeEntry.get());
                }
                // The method stops at the first overlapping island, even when its biome is
                // missing, so islands later in the map are never checked for this chunk.
                return;
            }
        }
    }
}
