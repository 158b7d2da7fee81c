// Stand-in for Minecraft's NoiseBasedChunkGenerator (not the game): flat plain land, no noise. Bedrock at y -64,
// stone up to 59, dirt 60-62, grass at 63; ocean biome columns: stone up to 45, sand 46-49, water 50-62.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Answers the generator calls from fixed numbers and the biome source alone, where the game's
 * generator reads noise settings and density noise.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** Reads {@code biome_source}; the {@code settings} field is ignored. */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = BiomeSource.CODEC.fieldOf("biome_source")
            .xmap(NoiseBasedChunkGenerator::new, ChunkGenerator::getBiomeSource);

    private static final int BEDROCK_Y = -64;
    private static final int SURFACE_Y = 63;
    private static final int SEA_FLOOR_Y = 49;
    private static final int SEA_LEVEL = 63;
    private static final int GEN_DEPTH = 384;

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

    /** Each column from the level's bottom up to the surface, as the header says; air above. */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int minY = level.getMinY();
        // Ocean or land is chosen once per column from the biome at the surface quart, while the
        // game shapes terrain from noise rather than biome tags.
        boolean ocean = getBiomeSource().getNoiseBiome(x >> 2, SURFACE_Y >> 2, z >> 2, random.sampler()).is(BiomeTags.IS_OCEAN);
        // The column stops at SURFACE_Y, unlike the game's, which spans the generator's height; it
        // is empty when minY is above 63.
        BlockState[] column = new BlockState[Math.max(0, SURFACE_Y + 1 - minY)];
        for (int i = 0; i < column.length; i++) {
            column[i] = baseBlock(minY + i, ocean);
        }
        return new NoiseColumn(minY, column);
    }

    private BlockState baseBlock(int y, boolean ocean) {
        if (y < BEDROCK_Y) {
            return air;
        }
        if (y == BEDROCK_Y) {
            return bedrock;
        }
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

    /** One above the highest block of the column (water counts, whatever the type). */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseColumn column = getBaseColumn(x, z, level, random);
        for (int y = SURFACE_Y; y >= level.getMinY(); y--) {
            if (!column.getBlock(y).isAir()) {
                return y + 1;
            }
        }
        return level.getMinY();
    }

    /**
     * Fixed here; in the game, depth, sea level and minimum Y come from the noise settings.
     */
    @Override
    public int getGenDepth() {
        return GEN_DEPTH;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public int getMinY() {
        return BEDROCK_Y;
    }

    /** The stand-in has no carvers, surface rules, mobs or noise: these change nothing. */
    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random,
            ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    /** Chunks hold no blocks in the stand-in: the level reads them from getBaseColumn. */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random,
            StructureManager structureManager, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }
}
