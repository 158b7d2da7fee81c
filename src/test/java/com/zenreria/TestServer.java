package com.zenreria;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Console;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server with the mod joined as at the start (fabric.mod.json entrypoint, data packs,
 * the OneBlock world preset), in a run folder of the test's, driven by console lines.
 */
public final class TestServer implements AutoCloseable {

    public final Path runDir;
    public MinecraftServer server;
    private Console console;

    private TestServer(Path runDir) {
        this.runDir = runDir;
        boot();
    }

    /** A OneBlock world in runDir (server.properties is written unless the test wrote its own). */
    public static TestServer start(Path runDir) {
        try {
            Path properties = runDir.resolve("server.properties");
            if (!Files.exists(properties)) {
                Files.writeString(properties, "level-type=oneblock:oneblock\nview-distance=4\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new TestServer(runDir);
    }

    /** A OneBlock world whose config/oneblock.json holds the given JSON. */
    public static TestServer start(Path runDir, String configJson) {
        try {
            Files.createDirectories(runDir.resolve("config"));
            Files.writeString(runDir.resolve("config/oneblock.json"), configJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return start(runDir);
    }

    private void boot() {
        server = Main.start(runDir);
        console = new Console(server);
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        return console.run(line);
    }

    /** Runs one console line and returns its output as one text. */
    public String out(String line) {
        return String.join("\n", run(line));
    }

    /** Runs one console line the given number of times and returns all it printed. */
    public String run(String line, int times) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            out.addAll(run(line));
        }
        return String.join("\n", out);
    }

    public void tick(int ticks) {
        run("tick " + ticks);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Saves and stops, then starts again over the same run folder. */
    public void restart() {
        server.stop();
        boot();
    }

    @Override
    public void close() {
        server.stop();
    }
}
