// Stand-in for Minecraft's player data files (not the game): position, dimension, rotation, game mode, health, food, xp, inventory and respawn point as JSON.
package net.minecraft.server;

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
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

/** One file per player: {@code <runDir>/world/playerdata/<uuid>.json}. Stacks keep their item and count only. */
final class PlayerData {
    private PlayerData() {
    }

    static Path file(MinecraftServer server, ServerPlayer player) {
        // The game keeps player data as gzipped NBT in <uuid>.dat under playerdata. Here it is
        // pretty-printed JSON in <uuid>.json, so neither one can read the other's files.
        return server.getRunDir().resolve("world").resolve("playerdata").resolve(player.getUUID() + ".json");
    }

    static void save(MinecraftServer server, ServerPlayer player) {
        JsonObject json = new JsonObject();
        json.addProperty("name", player.getGameProfile().getName());
        json.addProperty("dimension", player.level().dimension().identifier().toString());
        json.add("pos", array(player.getX(), player.getY(), player.getZ()));
        json.add("rotation", array(player.getYRot(), player.getXRot()));
        // The game saves the game mode as a numeric id. Here it is the enum name in lower case,
        // and load turns it back with GameType.valueOf.
        json.addProperty("game_mode", player.getGameMode().name().toLowerCase(Locale.ROOT));
        json.addProperty("health", player.getHealth());
        json.addProperty("food", player.getFoodData().getFoodLevel());
        json.addProperty("saturation", player.getFoodData().getSaturationLevel());
        json.addProperty("xp_level", player.experienceLevel);
        json.addProperty("xp_total", player.totalExperience);
        json.addProperty("xp_progress", player.experienceProgress);
        Inventory inventory = player.getInventory();
        json.addProperty("selected_slot", inventory.getSelectedSlot());
        JsonArray items = new JsonArray();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("slot", slot);
                item.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
                item.addProperty("count", stack.getCount());
                items.add(item);
            }
        }
        json.add("inventory", items);
        ServerPlayer.RespawnConfig respawn = player.getRespawnConfig();
        if (respawn != null) {
            LevelData.RespawnData data = respawn.respawnData();
            JsonObject spawn = new JsonObject();
            spawn.addProperty("dimension", data.dimension().identifier().toString());
            spawn.add("pos", array(data.pos().getX(), data.pos().getY(), data.pos().getZ()));
            spawn.addProperty("yaw", data.yaw());
            spawn.addProperty("pitch", data.pitch());
            spawn.addProperty("forced", respawn.forced());
            json.add("respawn", spawn);
        }
        Path file = file(server, player);
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save player data to " + file, e);
        }
    }

    /**
     * Restores a saved player (not yet in any level or list); false if nothing was saved. A saved
     * dimension that no longer exists puts the player at the overworld spawn.
     */
    static boolean load(MinecraftServer server, ServerPlayer player) {
        Path file = file(server, player);
        if (!Files.exists(file)) {
            return false;
        }
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read player data " + file, e);
        }
        ServerLevel level = server.getLevel(dimension(json.get("dimension").getAsString()));
        JsonArray pos = json.getAsJsonArray("pos");
        JsonArray rotation = json.getAsJsonArray("rotation");
        if (level != null) {
            player.setServerLevel(level);
            player.snapTo(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble(),
                    rotation.get(0).getAsFloat(), rotation.get(1).getAsFloat());
        } else {
            player.setServerLevel(server.overworld());
            player.snapTo(MinecraftServer.SPAWN_X, MinecraftServer.SPAWN_Y, MinecraftServer.SPAWN_Z, 0, 0);
        }
        player.setGameMode(GameType.valueOf(json.get("game_mode").getAsString().toUpperCase(Locale.ROOT)));
        player.setHealth(json.get("health").getAsFloat());
        player.getFoodData().setFoodLevel(json.get("food").getAsInt());
        if (json.has("saturation")) {
            player.getFoodData().setSaturation(json.get("saturation").getAsFloat());
        }
        player.experienceLevel = json.get("xp_level").getAsInt();
        player.totalExperience = json.get("xp_total").getAsInt();
        player.experienceProgress = json.get("xp_progress").getAsFloat();
        Inventory inventory = player.getInventory();
        inventory.clearContent();
        for (JsonElement element : json.getAsJsonArray("inventory")) {
            JsonObject item = element.getAsJsonObject();
            Identifier id = Identifier.parse(item.get("id").getAsString());
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                Item type = BuiltInRegistries.ITEM.getValue(id);
                inventory.setItem(item.get("slot").getAsInt(), new ItemStack(type, item.get("count").getAsInt()));
            }
        }
        inventory.setSelectedSlot(json.get("selected_slot").getAsInt());
        if (json.has("respawn")) {
            JsonObject spawn = json.getAsJsonObject("respawn");
            JsonArray spawnPos = spawn.getAsJsonArray("pos");
            LevelData.RespawnData data = LevelData.RespawnData.of(dimension(spawn.get("dimension").getAsString()),
                    new BlockPos(spawnPos.get(0).getAsInt(), spawnPos.get(1).getAsInt(), spawnPos.get(2).getAsInt()),
                    spawn.get("yaw").getAsFloat(), spawn.get("pitch").getAsFloat());
            player.setRespawnPosition(new ServerPlayer.RespawnConfig(data, spawn.get("forced").getAsBoolean()), false);
        }
        return true;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    private static JsonArray array(double... values) {
        JsonArray array = new JsonArray();
        for (double value : values) {
            array.add(value);
        }
        return array;
    }
}
