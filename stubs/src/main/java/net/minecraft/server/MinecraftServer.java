// Stand-in for Minecraft's MinecraftServer (not the game): the levels, the player list, the task queue, the tick and the save.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.Scoreboard;

/**
 * Made and started by {@link Main#start}. Everything runs on one thread (the caller's, or Main's server
 * thread); only {@link #execute} may be called from elsewhere.
 */
public class MinecraftServer {
    /** The overworld spawn: where new players (and players without a respawn point) appear. */
    static final double SPAWN_X = 0.5;
    static final double SPAWN_Y = 65.0;
    static final double SPAWN_Z = 0.5;
    private static final int AUTOSAVE_TICKS = 6000;
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, WorldLoader.OVERWORLD);

    private final Path runDir;
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerClockManager clockManager = new ServerClockManager();
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Registry<Biome> biomes;
    private List<String> capture;
    private int tickCount;
    private volatile boolean running = true;

    MinecraftServer(Path runDir, int viewDistance) {
        this.runDir = runDir;
        this.playerList = new PlayerList(this, viewDistance);
    }

    // ---- levels ----

    public ServerLevel overworld() {
        return levels.get(OVERWORLD);
    }

    /** Null if the server has no such level. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public Path getRunDir() {
        return runDir;
    }

    // ---- the tick ----

    /** Runs the task at the start of the next tick (tasks queued while tasks run wait for the tick after). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the queued tasks, each level's tick, END_SERVER_TICK; a save every 6000 ticks. */
    public void tickServer() {
        tickCount++;
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task on the server thread");
                e.printStackTrace();
            }
        }
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (tickCount % AUTOSAVE_TICKS == 0) {
            save();
        }
    }

    // ---- output ----

    /** A console line: what the server (or a player's connection) shows its operator. */
    public void print(String line) {
        if (capture != null) {
            capture.add(line);
        } else {
            System.out.println(line);
        }
    }

    /** Console: collects the printed lines from here until {@link #endCapture} instead of writing them out. */
    void beginCapture() {
        capture = new ArrayList<>();
    }

    List<String> endCapture() {
        List<String> lines = capture;
        capture = null;
        return lines == null ? List.of() : lines;
    }

    // ---- save and stop ----

    /** Writes each level (blocks and saved data) and each online player's data. */
    public void save() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            PlayerData.save(this, player);
        }
    }

    /** Saves and marks the server stopped (Main's loop then ends). Players stay listed; nothing fires. */
    public void stop() {
        if (running) {
            save();
            running = false;
        }
    }

    boolean isRunning() {
        return running;
    }

    GameRules gameRules() {
        return gameRules;
    }

    // ---- start and reload (Main, Console) ----

    /** Dynamic registries, tags and reload listeners from the data packs, then the levels the world preset names. */
    void loadWorld(Identifier levelType) {
        DataPacks packs = DataPacks.open(runDir);
        biomes = WorldLoader.loadBiomes(packs);
        registryAccess.add(Registries.BIOME, biomes);
        registryAccess.add(Registries.ENCHANTMENT, Enchantments.bootstrapRegistry());
        registryAccess.add(Registries.WORLD_CLOCK, WorldClocks.bootstrapRegistry());
        WorldLoader.bindTags(packs, biomes);
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(packs);
        for (WorldLoader.LevelSpec spec : WorldLoader.loadLevels(packs, biomes, levelType)) {
            Path saveDir = runDir.resolve("world");
            if (!spec.key().equals(OVERWORLD)) {
                Identifier id = spec.key().identifier();
                saveDir = saveDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
            }
            levels.put(spec.key(), new ServerLevel(this, spec.key(), spec.generator(), spec.minY(), spec.height(), saveDir, gameRules));
        }
    }

    /** As the game's /reload: the data packs are read again, tags rebound and every reload listener run. */
    void reloadResources() {
        DataPacks packs = DataPacks.open(runDir);
        WorldLoader.bindTags(packs, biomes);
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(packs);
    }
}
