// Stand-in for Minecraft's FixedBiomeSource (not the game): one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    /** {@code "biome": ID}, resolved through {@link BiomeSource#biomeLookup}. */
    public static final MapCodec<FixedBiomeSource> CODEC = Codec.STRING.fieldOf("biome")
            .xmap(id -> new FixedBiomeSource(lookup(id)), source -> idOf(source.biome));

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler) {
        return biome;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }
}
