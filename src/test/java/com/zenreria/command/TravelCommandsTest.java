package com.zenreria.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;
import com.zenreria.event.arena.ScavengerDimension;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, jobs 11 and 13: /oneblock hub, home and visit, and their refusals. */
class TravelCommandsTest {

    /** Job 11: /oneblock hub lands the player five blocks east of the hub's centre (0 100 -5000). */
    @Test
    void hubTeleportsToHub(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            assertTrue(server.out("as Alice /oneblock hub").contains("[to Alice] Teleported to the Hub!"));
            String player = server.out("player Alice");
            assertTrue(player.contains("at 5.5 101.0 -4999.5"), player);
            assertFalse(server.out("block 5 100 -5000").contains("minecraft:air"), "ground under the landing");
        }
    }

    /** Job 13: home and visit take the player onto their own and another's one-block, home from any dimension. */
    @Test
    void homeAndVisit(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            assertTrue(server.out("as Alice /oneblock visit Bob").contains("[to Alice] Visiting Bob's one-block!"));
            assertTrue(server.out("player Alice").contains("at 2000.5 65.0 0.5"));
            assertTrue(server.out("as Alice /oneblock home").contains("[to Alice] Teleported to your one-block!"));
            assertTrue(server.out("player Alice").contains("at 1000.5 65.0 0.5"));

            // From another dimension, home still takes the player to the island in the overworld.
            server.player("Alice").teleportTo(ScavengerDimension.getLevel(server.server), 0.5, 100, 0.5,
                Set.of(), 0, 0, false);
            assertTrue(server.out("as Alice /oneblock home").contains("[to Alice] Teleported to your one-block!"));
            assertTrue(server.out("player Alice").contains("in minecraft:overworld at 1000.5 65.0 0.5"));
        }
    }

    /** Job 13 rules: visit refuses an offline player and oneself, whatever the letter case. */
    @Test
    void visitRefusesOfflineAndSelf(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("leave Bob");
            String out = server.out("as Alice /oneblock visit Bob");
            assertTrue(out.contains("[to Alice] Player 'Bob' is not online."), out);
            out = server.out("as Alice /oneblock visit aLICE");
            assertTrue(out.contains("[to Alice] Use /oneblock home to go to your own one-block."), out);
            server.run("move Alice 1003 65 3");
            server.out("as Alice /oneblock visit Alice");
            assertTrue(server.out("player Alice").contains("at 1003.0 65.0 3.0"), "a refused visit moves nobody");
        }
    }

    /**
     * Jobs 6-14 rules: outside a OneBlock world nobody has a one-block, so the commands that need one
     * refuse, visit refuses a target without one, and the leaderboard is empty.
     */
    @Test
    void playersWithoutOneBlockAreRefused(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("server.properties"), "level-type=minecraft:normal\nview-distance=4\n");
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            for (String sub : new String[] {"phase", "balance", "home", "reset", "buy farm 0"}) {
                String out = server.out("as Alice /oneblock " + sub);
                assertTrue(out.contains("[to Alice] You don't have a one-block yet!"), sub + ": " + out);
            }
            String out = server.out("as Alice /oneblock visit Bob");
            assertTrue(out.contains("[to Alice] That player doesn't have a one-block yet!"), out);
            out = server.out("as Alice /oneblock leaderboard");
            assertTrue(out.contains("[to Alice] No players have started yet!"), out);
        }
    }
}
