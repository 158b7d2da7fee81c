// Stand-in for Minecraft's world loading (not the game): biomes, dimension types, world presets, dimensions and tags read from the data packs.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

final class WorldLoader {
    static final Identifier OVERWORLD = Identifier.fromNamespaceAndPath("minecraft", "overworld");

    /** A level to build: its key, generator and vertical range. */
    record LevelSpec(ResourceKey<Level> key, ChunkGenerator generator, int minY, int height) {
    }

    private record DimensionType(int minY, int height) {
    }

    private WorldLoader() {
    }

    // ---- biomes ----

    /** The vanilla biomes the stand-in knows, then every data-pack biome (which may replace one of them). */
    static Registry<Biome> loadBiomes(DataPacks packs) {
        // Only five vanilla biomes are built in, where the game defines dozens. Any other vanilla
        // biome id exists here only if a data pack supplies it.
        Map<Identifier, Biome> biomes = new LinkedHashMap<>();
        biomes.put(vanilla("plains"), new Biome(0.8f, 0.4f, true));
        biomes.put(vanilla("forest"), new Biome(0.7f, 0.8f, true));
        biomes.put(vanilla("desert"), new Biome(2.0f, 0.0f, false));
        biomes.put(vanilla("ocean"), new Biome(0.5f, 0.5f, true));
        biomes.put(vanilla("the_void"), new Biome(0.5f, 0.5f, false));
        list(packs, "worldgen/biome").forEach((id, file) -> {
            JsonObject json = readObject(file);
            // The game's biome codec requires temperature, downfall and has_precipitation. Here a
            // missing one falls back to a default instead of failing the file, and every other
            // biome field is ignored.
            float temperature = json.has("temperature") ? json.get("temperature").getAsFloat() : 0.8f;
            float downfall = json.has("downfall") ? json.get("downfall").getAsFloat() : 0.4f;
            boolean precipitation = !json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean();
            biomes.put(id, new Biome(temperature, downfall, precipitation));
        });
        Registry<Biome> registry = new MappedRegistry<>(Registries.BIOME, null);
        biomes.forEach((id, biome) -> Registry.register(registry, id, biome));
        // Built-in biome tags (the game's own data pack): kept by clearTags, extended by data packs.
        registry.bindTag(BiomeTags.IS_OCEAN, List.of(registry.getValue(vanilla("ocean"))));
        return registry;
    }

    // ---- levels ----

    /** The dimensions of the world preset that level-type names, then each data-pack dimension (replacing one of the same id). */
    static List<LevelSpec> loadLevels(DataPacks packs, Registry<Biome> biomes, Identifier levelType) {
        Map<Identifier, DimensionType> types = new HashMap<>();
        types.put(OVERWORLD, new DimensionType(-64, 384));
        types.put(vanilla("the_nether"), new DimensionType(0, 256));
        types.put(vanilla("the_end"), new DimensionType(0, 256));
        list(packs, "dimension_type").forEach((id, file) -> types.put(id, dimensionType(readObject(file))));

        Map<Identifier, JsonObject> presets = new HashMap<>();
        // The game's normal preset also has the_nether and the_end, and the game ships flat,
        // large_biomes, amplified, single_biome_surface and debug presets too. Here only this
        // overworld-only preset is built in, and the others exist only if a data pack defines
        // them.
        presets.put(vanilla("normal"), JsonParser.parseString("""
                {"dimensions": {"minecraft:overworld": {"type": "minecraft:overworld", "generator": {
                    "type": "minecraft:noise", "settings": "minecraft:overworld",
                    "biome_source": {"type": "minecraft:multi_noise", "preset": "minecraft:overworld"}}}}}
                """).getAsJsonObject());
        list(packs, "worldgen/world_preset").forEach((id, file) -> presets.put(id, readObject(file)));
        JsonObject preset = presets.get(levelType);
        if (preset == null) {
            throw new IllegalStateException("Unknown world preset " + levelType + " (level-type in server.properties); known: "
                    + presets.keySet());
        }

        Map<Identifier, JsonObject> dimensions = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : preset.getAsJsonObject("dimensions").entrySet()) {
            dimensions.put(Identifier.parse(entry.getKey()), entry.getValue().getAsJsonObject());
        }
        if (!dimensions.containsKey(OVERWORLD)) {
            throw new IllegalStateException("World preset " + levelType + " has no minecraft:overworld dimension");
        }
        list(packs, "dimension").forEach((id, file) -> dimensions.put(id, readObject(file)));

        BiomeSource.biomeLookup = biomes;
        List<LevelSpec> levels = new ArrayList<>();
        // The overworld first: it is the level every other one is measured against.
        levels.add(levelSpec(OVERWORLD, dimensions.get(OVERWORLD), types));
        dimensions.forEach((id, json) -> {
            if (!id.equals(OVERWORLD)) {
                levels.add(levelSpec(id, json, types));
            }
        });
        return levels;
    }

    private static LevelSpec levelSpec(Identifier id, JsonObject json, Map<Identifier, DimensionType> types) {
        JsonElement typeJson = json.get("type");
        DimensionType type;
        if (typeJson == null) {
            throw new IllegalStateException("Dimension " + id + " has no type");
        } else if (typeJson.isJsonObject()) {
            type = dimensionType(typeJson.getAsJsonObject());
        } else {
            type = types.get(Identifier.parse(typeJson.getAsString()));
            if (type == null) {
                throw new IllegalStateException("Dimension " + id + " names an unknown dimension type " + typeJson.getAsString());
            }
        }
        JsonObject generatorJson = json.getAsJsonObject("generator");
        if (generatorJson == null || !generatorJson.has("type")) {
            throw new IllegalStateException("Dimension " + id + " has no generator type");
        }
        Identifier generatorType = Identifier.parse(generatorJson.get("type").getAsString());
        MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(generatorType);
        if (codec == null) {
            throw new IllegalStateException("Dimension " + id + " names an unknown chunk generator type " + generatorType);
        }
        ChunkGenerator generator;
        try {
            generator = codec.codec().parse(JsonOps.INSTANCE, generatorJson).getOrThrow();
        } catch (RuntimeException e) {
            throw new IllegalStateException("Cannot decode the generator of dimension " + id + ": " + e.getMessage(), e);
        }
        return new LevelSpec(ResourceKey.create(Registries.DIMENSION, id), generator, type.minY(), type.height());
    }

    private static DimensionType dimensionType(JsonObject json) {
        // The game's dimension-type codec requires min_y and height, both multiples of 16 within
        // its build limits, along with many more fields. Here they default when missing, go
        // unchecked, and only these two fields are read.
        int minY = json.has("min_y") ? json.get("min_y").getAsInt() : -64;
        int height = json.has("height") ? json.get("height").getAsInt() : 384;
        return new DimensionType(minY, height);
    }

    // ---- tags ----

    /** Resets both registries to their built-in tags, then binds every data-pack tag (merged over the packs, #refs resolved). */
    static void bindTags(DataPacks packs, Registry<Biome> biomes) {
        bindTags(packs, BuiltInRegistries.BLOCK, Registries.BLOCK, "tags/block");
        bindTags(packs, biomes, Registries.BIOME, "tags/worldgen/biome");
    }

    private static <T> void bindTags(DataPacks packs, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                                     String directory) {
        registry.clearTags();
        // Each tag's entries over the packs in load order; "replace": true drops what came before (built-in members too).
        Map<Identifier, List<JsonElement>> entries = new LinkedHashMap<>();
        Set<Identifier> replaced = new LinkedHashSet<>();
        for (Identifier fileId : packs.list(directory).keySet()) {
            if (!fileId.getPath().endsWith(".json")) {
                continue;
            }
            Identifier tagId = Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                    fileId.getPath().substring(directory.length() + 1, fileId.getPath().length() - ".json".length()));
            List<JsonElement> values = new ArrayList<>();
            for (Path file : packs.getAll(fileId)) {
                JsonObject json = readObject(file);
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    values.clear();
                    replaced.add(tagId);
                }
                if (json.has("values")) {
                    json.getAsJsonArray("values").forEach(values::add);
                }
            }
            entries.put(tagId, values);
        }
        Map<Identifier, Set<T>> resolved = new HashMap<>();
        for (Identifier tagId : entries.keySet()) {
            resolve(tagId, registry, registryKey, entries, replaced, resolved, new LinkedHashSet<>());
        }
        resolved.forEach((tagId, members) -> registry.bindTag(TagKey.create(registryKey, tagId), List.copyOf(members)));
    }

    private static <T> Set<T> resolve(Identifier tagId, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                                      Map<Identifier, List<JsonElement>> entries, Set<Identifier> replaced,
                                      Map<Identifier, Set<T>> resolved, Set<Identifier> visiting) {
        Set<T> done = resolved.get(tagId);
        if (done != null) {
            return done;
        }
        if (!visiting.add(tagId)) {
            throw new IllegalStateException("Tag cycle through #" + tagId + ": " + visiting);
        }
        Set<T> members = new LinkedHashSet<>();
        if (!replaced.contains(tagId)) {
            members.addAll(builtInMembers(registry, TagKey.create(registryKey, tagId)));
        }
        for (JsonElement value : entries.getOrDefault(tagId, List.of())) {
            String text = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (text.startsWith("#")) {
                Identifier ref = Identifier.parse(text.substring(1));
                if (entries.containsKey(ref)) {
                    members.addAll(resolve(ref, registry, registryKey, entries, replaced, resolved, visiting));
                } else {
                    members.addAll(builtInMembers(registry, TagKey.create(registryKey, ref)));
                }
            } else {
                Identifier id = Identifier.parse(text);
                // An id the registry lacks is dropped silently, whether or not its entry is marked
                // required. The game reports a missing required entry as an error.
                if (registry.containsKey(id)) {
                    members.add(registry.getValue(id));
                }
            }
        }
        visiting.remove(tagId);
        resolved.put(tagId, members);
        return members;
    }

    /** What the tag holds before any data-pack tag is bound (right after clearTags): the built-in members. */
    private static <T> List<T> builtInMembers(Registry<T> registry, TagKey<T> tag) {
        List<T> members = new ArrayList<>();
        for (Identifier id : registry.keySet()) {
            T value = registry.getValue(id);
            if (registry.isInTag(tag, value)) {
                members.add(value);
            }
        }
        return members;
    }

    // ---- files ----

    /** The .json files of one data-pack folder, keyed by the id they define (<ns>:<rest without .json>). */
    private static Map<Identifier, Path> list(DataPacks packs, String directory) {
        Map<Identifier, Path> files = new LinkedHashMap<>();
        packs.list(directory).forEach((fileId, file) -> {
            String path = fileId.getPath();
            if (path.endsWith(".json")) {
                files.put(Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                        path.substring(directory.length() + 1, path.length() - ".json".length())), file);
            }
        });
        return files;
    }

    private static JsonObject readObject(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Bad JSON in " + file + ": " + e.getMessage(), e);
        }
    }

    private static Identifier vanilla(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}
