// Stand-in for Minecraft's server Main (not the game): starts the stand-in server with the mods of fabric.mod.json, ticks it and runs console lines.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    /** Handed over by the stdin reader when input ends. */
    private static final String END_OF_INPUT = new String("<end of input>");

    private Main() {
    }

    /** Starts a server over {@code runDir} in this thread: the mods, command registration, data packs, levels, SERVER_STARTED. */
    public static MinecraftServer start(Path runDir) {
        runDir = runDir.toAbsolutePath();
        // Only server.properties is read here, and only view-distance and level-type are used. The
        // game's dedicated server also refuses to start until eula.txt sets eula=true; this stub
        // never reads or writes eula.txt.
        Properties properties = readProperties(runDir);
        FabricLoader.setConfigDir(runDir.resolve("config"));
        EventFactory.resetAll();
        // Built-in content first (blocks, items, the noise generator), then the mods on top.
        BuiltInRegistries.BLOCK.keySet();
        NoiseBasedChunkGenerator.bootstrap();

        int viewDistance = Integer.parseInt(properties.getProperty("view-distance", "10").trim());
        MinecraftServer server = new MinecraftServer(runDir, viewDistance);
        for (String entrypoint : mainEntrypoints()) {
            initialize(entrypoint);
        }
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(),
                Commands.CommandSelection.DEDICATED);
        server.loadWorld(Identifier.parse(properties.getProperty("level-type", "minecraft:normal").trim().toLowerCase(Locale.ROOT)));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /**
     * Starts over the folder named by the first argument (the current folder without one), then ticks 20 times a second on this (the server) thread. Lines from
     * standard input are run one per tick, each printing its output; {@code stop} or the end of input
     * saves and exits.
     */
    public static void main(String[] args) {
        // The first argument is taken as the run folder. The game's server instead parses named
        // options and uses the working directory unless told otherwise.
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : ""));
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END_OF_INPUT);
        }, "Server console");
        reader.setDaemon(true);
        reader.start();

        CountDownLatch stopped = new CountDownLatch(1);
        Thread serverThread = Thread.currentThread();
        Thread hook = new Thread(() -> {
            // Ctrl-C: let the server thread save and stop.
            lines.add("stop");
            try {
                stopped.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                serverThread.interrupt();
            }
        }, "Server shutdown");
        Runtime.getRuntime().addShutdownHook(hook);

        System.out.println("Server started; type a console line (unknown lines show the usage), or stop");
        long nextTick = System.nanoTime();
        try {
            while (server.isRunning()) {
                try {
                    server.tickServer();
                } catch (RuntimeException e) {
                    System.err.println("Error in server tick");
                    e.printStackTrace();
                }
                // At most one console line runs per tick, so a burst of input drains one line
                // every 50 ms. The game's dedicated server runs every queued console line in the
                // same tick.
                String line = lines.poll();
                if (line != null) {
                    for (String output : console.run(line == END_OF_INPUT ? "stop" : line)) {
                        System.out.println(output);
                    }
                }
                nextTick += TICK_NANOS;
                long wait = nextTick - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } else if (wait < -40 * TICK_NANOS) {
                    nextTick = System.nanoTime(); // far behind: skip the missed ticks
                }
            }
        } catch (InterruptedException e) {
            server.stop();
        } finally {
            stopped.countDown();
        }
        try {
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (IllegalStateException e) {
            // already shutting down
        }
    }

    // ---- server.properties ----

    private static Properties readProperties(Path runDir) {
        Path file = runDir.resolve("server.properties");
        Properties properties = new Properties();
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(runDir);
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    writer.write("# Stand-in Minecraft server properties\n");
                    writer.write("level-type=minecraft:normal\n");
                    writer.write("view-distance=10\n");
                }
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        return properties;
    }

    // ---- fabric.mod.json ----

    /** The entrypoints.main classes of every fabric.mod.json on the classpath, in classpath order. */
    private static List<String> mainEntrypoints() {
        List<String> classes = new ArrayList<>();
        try {
            Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (InputStream in = url.openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    // Only entrypoints.main is read. Fabric Loader on a dedicated server also runs
                    // the server entrypoints after the main ones. It also honours an entry's
                    // adapter and Class::member values; this stub ignores both and always
                    // instantiates the named class.
                    JsonArray main = entrypoints == null ? null : entrypoints.getAsJsonArray("main");
                    if (main == null) {
                        continue;
                    }
                    for (JsonElement entry : main) {
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        if (!classes.contains(name)) {
                            classes.add(name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        if (classes.isEmpty()) {
            System.err.println("No fabric.mod.json with a main entrypoint on the classpath: starting without mods");
        }
        return classes;
    }

    private static void initialize(String className) {
        ModInitializer initializer;
        try {
            Class<?> type = Class.forName(className, true, Main.class.getClassLoader());
            initializer = (ModInitializer) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create the entrypoint " + className, e);
        }
        initializer.onInitialize();
    }
}
