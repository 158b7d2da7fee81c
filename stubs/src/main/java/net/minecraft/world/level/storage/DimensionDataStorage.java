// Stand-in for Minecraft's DimensionDataStorage (not the game): saved data as JSON files in a level's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Each type is stored in {@code <dataDir>/<namespace>_<path>.json} (a '/' in the path becomes '_'), written
 * through the type's codec with JsonOps. One instance per type: later calls return the same object.
 */
public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<Identifier, Entry<?>> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> entry = loaded.get(type.id());
        if (entry == null) {
            entry = new Entry<>(type, read(type));
            loaded.put(type.id(), entry);
        }
        return (T) entry.data();
    }

    /** Writes every dirty saved data to its file and marks it clean. */
    public void save() {
        for (Entry<?> entry : loaded.values()) {
            if (entry.data().isDirty()) {
                write(entry);
                entry.data().setDirty(false);
            }
        }
    }

    /**
     * The type's dataFixType is never used, so files are read as stored with no upgrading; the
     * game instead keeps saved data as compressed NBT .dat files and runs them through the data
     * fixer when loading.
     */
    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = fileOf(type.id());
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read saved data " + file + ": " + e.getMessage(), e);
        }
    }

    private <T extends SavedData> void write(Entry<T> entry) {
        Path file = fileOf(entry.type().id());
        try {
            JsonElement json = entry.type().codec().encodeStart(JsonOps.INSTANCE, entry.data()).getOrThrow();
            Files.createDirectories(dataDir);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not save saved data " + file + ": " + e.getMessage(), e);
        }
    }

    private Path fileOf(Identifier id) {
        return dataDir.resolve(id.getNamespace() + "_" + id.getPath().replace('/', '_') + ".json");
    }

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }
}
