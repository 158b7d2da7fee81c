package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 29: a round of the checkpoint rally, and the rules it rests on. */
class CheckpointRallyEventTest {

    /** The whole 200 x 200 arena and the 4 blocks past its +X and +Z edges, from its stone floor at y 63 to y 84. */
    private static final String ARENA = "blocks 0 63 -150000 203 84 -149797";
    private static final Pattern AT = Pattern.compile(" at (\\S+) (\\S+) (\\S+),");

    /** Starts a server (5 s announcement, 1 s countdown, 60 s race) with Alice (operator, 3 bread) and Bob. */
    private static TestServer start(Path dir) {
        TestServer server = TestServer.start(dir, "{\"events\":{\"checkpoint_rally\":"
                + "{\"announce_seconds\":5,\"countdown_seconds\":1,\"duration_seconds\":60}}}");
        server.run("join Alice");
        server.run("op Alice");
        server.run("join Bob");
        server.tick(2);
        server.run("give Alice minecraft:bread 3");
        return server;
    }

    /** Alice starts the rally, both join, and the announcement runs out (the countdown begins). */
    private static String startCountdown(TestServer server) {
        server.run("as Alice /oneblock event start rally");
        server.run("as Alice /oneblock event join");
        server.run("as Bob /oneblock event join");
        return server.out("tick 100");
    }

    /** The player's position from the `player` line, as x, y, z. */
    private static double[] position(TestServer server, String name) {
        Matcher m = AT.matcher(server.out("player " + name));
        assertTrue(m.find());
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    /** The checkpoint the player is shown next: the block under the latest end-rod column (its top puff is 28 up). */
    private static int[] shownCheckpoint(TestServer server, String name) {
        List<ClientboundLevelParticlesPacket> shown = server.player(name).connection.view().particles();
        for (int i = shown.size() - 1; i >= 0; i--) {
            ClientboundLevelParticlesPacket p = shown.get(i);
            if (p.particle() == ParticleTypes.END_ROD) {
                return new int[] {(int) Math.floor(p.x()), (int) Math.round(p.y()) - 28, (int) Math.floor(p.z())};
            }
        }
        throw new AssertionError("no checkpoint shown to " + name);
    }

    /** Walks the player to the checkpoint they are shown and runs 20 ticks (a check, then fresh particles). */
    private static String reachShown(TestServer server, String name) {
        int[] cp = shownCheckpoint(server, name);
        server.run("move " + name + " " + (cp[0] + 0.5) + " 80 " + (cp[2] + 0.5));
        return server.out("tick 20");
    }

    /** Job 29: arena built, players saved and penned in, checkpoints shown and reached in order, winner, rewards, restore, arena removed. */
    @Test
    void wholeRally(@TempDir Path dir) {
        try (TestServer server = start(dir)) {
            String out = startCountdown(server);
            assertTrue(out.contains("[to Bob] GET READY!"), out);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("adventure") && !alice.contains("bread"), alice);
            double[] at = position(server, "Alice");
            String gate = "block " + (int) Math.floor(at[0]) + " " + (int) at[1] + " " + ((int) Math.floor(at[2]) - 3);
            assertEquals("minecraft:barrier", server.out(gate));
            assertEquals("minecraft:air", server.out("block " + (int) Math.floor(at[0]) + " " + (int) at[1] + " " + (int) Math.floor(at[2])));
            int[] first = shownCheckpoint(server, "Alice");
            assertEquals("minecraft:gold_block", server.out("block " + first[0] + " " + first[1] + " " + first[2]));

            out = server.out("tick 20");
            assertTrue(out.contains("[to Alice] GO! Race to all checkpoints!"), out);
            assertEquals("minecraft:air", server.out(gate));
            server.tick(5);
            String screen = server.out("screen Alice");
            assertTrue(screen.contains("action bar: Checkpoint 1/11 | "), screen);
            assertTrue(screen.contains(" blocks away"), screen);
            assertTrue(screen.contains("Checkpoint Rally - 0:59"), screen);

            for (int i = 1; i <= 10; i++) {
                out = reachShown(server, "Alice");
                assertTrue(out.contains("[to Alice] Checkpoint " + i + "/11!"), out);
            }
            out = reachShown(server, "Alice");
            assertTrue(out.contains("[to Alice] FINISHED!"), out);
            assertTrue(out.contains("[to Bob] Alice finished the rally!"), out);
            assertFalse(out.contains("RESULTS"), out);

            server.run("/oneblock event time 0s");
            out = server.out("tick 1");
            assertTrue(out.contains("[to Bob] #1 Alice \u2014 FINISHED"), out);
            assertTrue(out.contains("[to Bob] #2 Bob \u2014 Checkpoint 0/11"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins (Balance: 50)"), out);
            assertTrue(out.contains("[to Bob] 2nd place! +25 OneCoins (Balance: 25)"), out);
            alice = server.out("player Alice");
            assertTrue(alice.contains("in minecraft:overworld at 1000.5 65.0 0.5, survival"), alice);
            assertTrue(alice.contains("slot 0: 3 minecraft:bread"), alice);
            assertFalse(server.out("screen Alice").contains("boss bars:"));

            server.tick(25);
            assertEquals("minecraft:air 915552", server.out(ARENA));
        }
    }

    /** Job 29 rules: only the next checkpoint counts, a death respawns at the last one, no fighting, and the rally ends once every online racer is in. */
    @Test
    void orderRespawnAndEarlyFinish(@TempDir Path dir) {
        try (TestServer server = start(dir)) {
            startCountdown(server);
            server.tick(20);
            int[] first = shownCheckpoint(server, "Bob");
            reachShown(server, "Bob");
            int[] second = shownCheckpoint(server, "Bob");
            server.run("move Alice " + (second[0] + 0.5) + " 80 " + (second[2] + 0.5));
            String out = server.out("tick 20");
            assertFalse(out.contains("[to Alice] Checkpoint"), out);
            assertTrue(server.out("screen Alice").contains("action bar: Checkpoint 1/11 | "));

            server.run("kill Bob");
            server.tick(1);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at " + (first[0] + 1.5) + " " + (first[1] + 1) + ".0 " + (first[2] + 0.5) + ", adventure"), bob);

            assertTrue(server.out("hit Alice Bob").contains("stopped by a listener"));

            server.run("leave Alice");
            server.run("join Alice");
            server.tick(1);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("at 1000.5 65.0 0.5, survival") && alice.contains("3 minecraft:bread"), alice);

            for (int i = 2; i <= 10; i++) {
                reachShown(server, "Bob");
            }
            out = reachShown(server, "Bob");
            assertTrue(out.contains("[to Bob] FINISHED!"), out);
            assertTrue(out.contains("[to Bob] #1 Bob \u2014 FINISHED"), out);
            assertFalse(out.contains("#2"), out);
            assertTrue(server.out("player Bob").contains("at 2000.5 65.0 0.5, survival"));
        }
    }

    /** Job 29 rules: joining closes at the countdown, and a stop then pays nothing, restores the players and removes the arena. */
    @Test
    void stopDuringCountdown(@TempDir Path dir) {
        try (TestServer server = start(dir)) {
            server.run("as Alice /oneblock event start rally");
            assertTrue(server.out("/oneblock event forcestart").contains("Cannot force-start"));
            server.run("as Alice /oneblock event join");
            assertTrue(server.out("/oneblock event forcestart").contains("Checkpoint Rally force-started!"));
            assertTrue(server.out("as Bob /oneblock event join").contains("already in progress! Wait for the next one."));
            assertTrue(server.out("player Alice").contains("adventure"));

            String out = server.out("/oneblock event stop");
            assertTrue(out.contains("Checkpoint Rally event stopped."), out);
            assertFalse(out.contains("RESULTS") || out.contains("OneCoins"), out);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("at 1000.5 65.0 0.5, survival") && alice.contains("3 minecraft:bread"), alice);
            server.tick(2);
            assertEquals("minecraft:air 915552", server.out(ARENA));
        }
    }
}
