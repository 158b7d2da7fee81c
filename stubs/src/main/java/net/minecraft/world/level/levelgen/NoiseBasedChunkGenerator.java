// Stand-in for Minecraft's NoiseBasedChunkGenerator (not the game): flat plain land, no noise. Bedrock at y -64,
// stone up to 59, dirt 60-62, grass at 63; ocean biome columns: stone up to 45, sand 46-49, water 50-62.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** Reads {@code biome_source}; the {@code settings} field is ignored. */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = BiomeSource.CODEC.fieldOf("biome_source")
            .xmap(NoiseBasedChunkGenerator::new, ChunkGenerator::getBiomeSource);

    private static final int BEDROCK_Y = -64;
    private static final int SURFACE_Y = 63;
    private static final int SEA_FLOOR_Y = 49;

    private final Climate.Sampler sampler = new Climate.Sampler();
    private final BlockState air = Blocks.AIR.defaultBlockState();
    private final BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
    private final BlockState stone = Blocks.STONE.defaultBlockState();
    private final BlockState dirt = Blocks.DIRT.defaultBlockState();
    private final BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
    private final BlockState water = Blocks.WATER.defaultBlockState();
    private final BlockState sand = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "sand"))
            .defaultBlockState();

    public NoiseBasedChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** Registers {@link #CODEC} as {@code minecraft:noise} in BuiltInRegistries.CHUNK_GENERATOR (once). */
    public static void bootstrap() {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", "noise");
        if (!BuiltInRegistries.CHUNK_GENERATOR.containsKey(id)) {
            Registry.register(BuiltInRegistries.CHUNK_GENERATOR, id, CODEC);
        }
    }

    @Override
    public BlockState getBaseBlock(int x, int y, int z) {
        if (y > SURFACE_Y || y < BEDROCK_Y) {
            return air;
        }
        if (y == BEDROCK_Y) {
            return bedrock;
        }
        boolean ocean = getBiomeSource().getNoiseBiome(x >> 2, SURFACE_Y >> 2, z >> 2, sampler).is(BiomeTags.IS_OCEAN);
        if (ocean) {
            if (y == SURFACE_Y) {
                return air;
            }
            if (y > SEA_FLOOR_Y) {
                return water;
            }
            return y > SEA_FLOOR_Y - 4 ? sand : stone;
        }
        if (y == SURFACE_Y) {
            return grass;
        }
        return y >= SURFACE_Y - 3 ? dirt : stone;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }
}
