// Stand-in for Minecraft's PlayerList (not the game): the online players and the op list (kept in <runDir>/ops.json).
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, NameAndId> ops = new LinkedHashMap<>();
    private final Path opsFile;
    private final int viewDistance;

    public PlayerList(MinecraftServer server, int viewDistance) {
        this.viewDistance = viewDistance;
        this.opsFile = server.getRunDir().resolve("ops.json");
        loadOps();
    }

    /** A snapshot: joins, leaves and respawns while the caller iterates do not disturb it. */
    public List<ServerPlayer> getPlayers() {
        // Unlike the game, whose getPlayers hands out its live list, this returns a copy.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public boolean isOp(NameAndId player) {
        // Only the op map is checked here; the game also counts the singleplayer owner when
        // commands are allowed.
        return ops.containsKey(player.id());
    }

    public int getViewDistance() {
        return viewDistance;
    }

    /** Host: a player who has joined (or the new player object after a respawn). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Host: a player who has left (or the old player object of a respawn). */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Host: makes a player an operator and writes ops.json. */
    public void op(NameAndId player) {
        ops.put(player.id(), player);
        saveOps();
    }

    private void loadOps() {
        if (!Files.exists(opsFile)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(opsFile, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonArray()) {
                return;
            }
            for (JsonElement element : root.getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                UUID id = UUID.fromString(entry.get("uuid").getAsString());
                String name = entry.has("name") ? entry.get("name").getAsString() : "";
                ops.put(id, new NameAndId(id, name));
            }
        } catch (IOException e) {
            // A broken ops.json throws here, where the game logs a warning and goes on.
            throw new UncheckedIOException("Cannot read " + opsFile, e);
        }
    }

    private void saveOps() {
        JsonArray array = new JsonArray();
        for (NameAndId op : ops.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", op.id().toString());
            entry.addProperty("name", op.name());
            // Every op is written at level 4, where the game uses the server's operator permission
            // level.
            entry.addProperty("level", 4);
            entry.addProperty("bypassesPlayerLimit", false);
            array.add(entry);
        }
        try {
            Files.createDirectories(opsFile.getParent());
            Files.writeString(opsFile, new GsonBuilder().setPrettyPrinting().create().toJson(array), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + opsFile, e);
        }
    }
}
