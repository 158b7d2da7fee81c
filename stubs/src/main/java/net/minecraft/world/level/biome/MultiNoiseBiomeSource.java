// Stand-in for Minecraft's MultiNoiseBiomeSource (not the game): plains, forest, desert and ocean in square
// 256-block patches picked by a hash of the patch, so that land and ocean both exist; no climate noise.
package net.minecraft.world.level.biome;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    /** {@code "preset": ID} (default minecraft:overworld); every preset gives the same four biomes. */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = Codec.STRING.optionalFieldOf("preset", "minecraft:overworld")
            .xmap(MultiNoiseBiomeSource::new, source -> source.preset);

    /** Patch size in quarts: 64 quarts = 256 blocks. */
    private static final int PATCH_QUARTS = 64;

    private final String preset;
    private final List<Holder<Biome>> biomes;

    /** Resolves minecraft:plains, forest, desert and ocean through {@link BiomeSource#biomeLookup}. */
    public MultiNoiseBiomeSource(String preset) {
        this.preset = preset;
        this.biomes = List.of(lookup("minecraft:plains"), lookup("minecraft:forest"), lookup("minecraft:desert"),
                lookup("minecraft:ocean"));
    }

    /** The same biome for the whole height of a patch; the sampler is not used. */
    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler) {
        long h = Math.floorDiv(qx, PATCH_QUARTS) * 0x9E3779B97F4A7C15L + Math.floorDiv(qz, PATCH_QUARTS) * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return biomes.get((int) Math.floorMod(h, (long) biomes.size()));
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }
}
