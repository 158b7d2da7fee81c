package com.zenreria.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * The void world of a OneBlock server: every block is air, with no terrain, features or
 * structures. Its chunks still hold biomes from the biome source, which BiomeShiftManager
 * rewrites around each island.
 */
public class OneBlockChunkGenerator extends ChunkGenerator {

    public static final MapCodec<OneBlockChunkGenerator> CODEC = BiomeSource.CODEC.fieldOf("biome_source")
            .xmap(OneBlockChunkGenerator::new, ChunkGenerator::getBiomeSource);

    public OneBlockChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    public BlockState getBaseBlock(int x, int y, int z) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }
}
