// Stand-in for Minecraft's BiomeSource (not the game): the biome at each quart (4-block) position, "fixed" or "multi_noise".
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Decodes a biome source by its "type" field into FixedBiomeSource or MultiNoiseBiomeSource and
 * resolves biome ids through the static biomeLookup. It encodes by writing that type ahead of the
 * subtype's own fields. Unlike the game, this stub knows no other types, so minecraft:checkerboard
 * or minecraft:the_end gives an "Unknown biome source type" error.
 */
public abstract class BiomeSource {
    /**
     * Where biome ids in biome-source JSON are looked up. The host sets it to its biome registry before it
     * decodes dimensions (a stand-in simplification of the real registry-aware decoding).
     */
    public static Registry<Biome> biomeLookup;

    /** {@code {"type":"minecraft:fixed","biome":ID}} or {@code {"type":"minecraft:multi_noise","preset":ID}}. */
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BiomeSource input) {
            return encodeAs(ops, input, input.codec());
        }

        @Override
        public <T> DataResult<BiomeSource> parse(DynamicOps<T> ops, T input) {
            return ops.getMapEntries(input).flatMap(entries -> {
                T type = entries.get("type");
                if (type == null) {
                    return DataResult.error("Biome source without a type");
                }
                return ops.getStringValue(type).flatMap(name -> {
                    MapCodec<? extends BiomeSource> codec = typeCodec(Identifier.parse(name));
                    if (codec == null) {
                        return DataResult.error("Unknown biome source type " + name);
                    }
                    try {
                        return codec.decode(ops, entries).map(source -> (BiomeSource) source);
                    } catch (RuntimeException e) {
                        return DataResult.error("Biome source " + name + ": " + e.getMessage());
                    }
                });
            });
        }
    };

    public abstract Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler);

    protected abstract MapCodec<? extends BiomeSource> codec();

    /** The registered holder of a biome id in {@link #biomeLookup}; throws if there is none. */
    static Holder<Biome> lookup(String id) {
        if (biomeLookup == null) {
            throw new IllegalStateException("No biome registry to look up " + id + " in (BiomeSource.biomeLookup is unset)");
        }
        Optional<Holder.Reference<Biome>> holder = biomeLookup.get(ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
        return holder.orElseThrow(() -> new IllegalStateException("Unknown biome " + id));
    }

    /** The id of a biome holder, for encoding. */
    static String idOf(Holder<Biome> biome) {
        if (biome instanceof Holder.Reference<Biome> reference) {
            return reference.key().identifier().toString();
        }
        return String.valueOf(biomeLookup == null ? null : biomeLookup.getKey(biome.value()));
    }

    private static MapCodec<? extends BiomeSource> typeCodec(Identifier type) {
        if (type.equals(Identifier.fromNamespaceAndPath("minecraft", "fixed"))) {
            return FixedBiomeSource.CODEC;
        }
        if (type.equals(Identifier.fromNamespaceAndPath("minecraft", "multi_noise"))) {
            return MultiNoiseBiomeSource.CODEC;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T, S extends BiomeSource> DataResult<T> encodeAs(DynamicOps<T> ops, BiomeSource input, MapCodec<S> codec) {
        String type = codec == FixedBiomeSource.CODEC ? "minecraft:fixed" : "minecraft:multi_noise";
        Map<String, T> entries = new LinkedHashMap<>();
        entries.put("type", ops.createString(type));
        return codec.encode((S) input, ops, entries).map(ops::createMap);
    }
}
