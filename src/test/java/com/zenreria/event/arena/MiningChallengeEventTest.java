package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 27: a whole mining challenge, and the ways a round ends or a player is taken out of it. */
class MiningChallengeEventTest {

    /** A 5-block cube (3 is clamped to the smallest the gold takes) whatever the player count: its gold block can only be at the middle, 0 66 -50000. */
    private static final String CONFIG = "{\"mining_challenge\": {\"announce_seconds\": 5, \"countdown_seconds\": 1,"
            + " \"base_cube_size\": 3, \"size_per_extra_player\": 0}}";
    private static final String CUBE = "blocks -2 64 -50002 2 68 -49998";

    /** Alice and Bob online, Alice with the dirt of her one-block and Bob with stone; Alice starts a mining challenge both join. */
    private static void startWithAliceAndBob(TestServer server) {
        server.run("join Alice");
        server.run("join Bob");
        server.run("break Alice 1000 64 0");
        server.run("give Bob minecraft:stone 3");
        server.run("op Alice");
        server.run("as Alice /oneblock event start mining");
        server.run("as Alice /oneblock event join");
        server.run("as Bob /oneblock event join");
    }

    /** Job 27: cube built, players saved, kitted and moved on top, mining with no drops, the gold block wins, rewards, players restored, cube removed. */
    @Test
    void wholeRound(@TempDir Path dir) {
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            startWithAliceAndBob(server);
            String out = server.out("tick 100");
            assertTrue(out.contains("[to Bob] GET READY!"), out);
            out = server.out(CUBE);
            assertTrue(out.contains("minecraft:cobblestone 99") && out.contains("minecraft:bedrock 25"), out);
            assertEquals("minecraft:gold_block", server.out("block 0 66 -50000"));
            String alice = server.out("player Alice");
            assertTrue(alice.contains(" 70.0 -50000.5,"), alice);
            assertTrue(alice.contains("1 minecraft:golden_pickaxe") && alice.contains("32 minecraft:torch"), alice);
            assertFalse(alice.contains("dirt"), alice);

            assertTrue(server.out("break Bob 0 68 -50000").contains("was cancelled"));
            assertEquals("minecraft:cobblestone", server.out("block 0 68 -50000"));
            assertTrue(server.out("tick 20").contains("[to Bob] GO! Find the gold block hidden in the cube!"));
            server.run("break Bob 0 68 -50000");
            assertEquals("minecraft:air", server.out("block 0 68 -50000"));
            assertFalse(server.out("player Bob").contains("cobblestone"));
            assertTrue(server.out("hit Bob Alice").contains("was stopped by a listener"));

            server.run("break Alice 0 66 -50000");
            out = server.out("tick 1");
            assertTrue(out.contains("[to Bob] Winner: Alice found the gold block!"), out);
            assertTrue(out.contains("[to Alice] Winner! +50 OneCoins (Balance: 50)"), out);
            assertTrue(out.contains("[to Bob] Participation! +5 OneCoins (Balance: 5)"), out);
            alice = server.out("player Alice");
            assertTrue(alice.contains("at 1000.5 65.0 0.5") && alice.contains("slot 0: 1 minecraft:dirt"), alice);
            assertFalse(alice.contains("golden_pickaxe"), alice);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5") && bob.contains("slot 0: 3 minecraft:stone"), bob);
            assertFalse(server.out("screen Bob").contains("boss bars:"));
            server.tick(1);
            assertEquals("minecraft:air 125", server.out(CUBE));
        }
    }

    /** Job 27's rules: the cube grows per extra player; a death eliminates without ending the round; time running out rewards only those left. */
    @Test
    void deathThenTimeRunsOut(@TempDir Path dir) {
        try (TestServer server = EventCommandsTest.start(dir, "{\"mining_challenge\": {\"countdown_seconds\": 1,"
                + " \"base_cube_size\": 5, \"size_per_extra_player\": 2}}")) {
            startWithAliceAndBob(server);
            server.run("move Bob 2005 70 5");
            server.run("/oneblock event forcestart");
            String out = server.out("blocks -3 64 -50003 3 70 -49997");
            assertTrue(out.contains("minecraft:bedrock 49") && out.contains("minecraft:cobblestone 293"), out);
            assertTrue(out.contains("minecraft:gold_block 1"), out);
            server.tick(20);

            out = server.out("kill Bob");
            assertTrue(out.contains("[to Alice] Bob was eliminated!"), out);
            assertFalse(out.contains("RESULTS"), out);
            server.tick(1);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2005.0 70.0 5.0") && bob.contains("slot 0: 3 minecraft:stone"), bob);
            assertFalse(bob.contains("golden_pickaxe"), bob);

            server.run("/oneblock event time 0s");
            out = server.out("tick 1");
            assertTrue(out.contains("[to Bob] Time's up! Nobody found the gold block!"), out);
            assertTrue(out.contains("[to Alice] Participation! +5 OneCoins (Balance: 5)"), out);
            assertFalse(out.contains("[to Bob] Participation"), out);
            assertTrue(server.out("player Alice").contains("slot 0: 1 minecraft:dirt"));
            server.tick(1);
            assertEquals("minecraft:air 343", server.out("blocks -3 64 -50003 3 70 -49997"));
        }
    }

    /** Job 27's logout path: one who logs out mid-round is saved as they were before it, so a restart (which drops stashed states) keeps their own inventory. */
    @Test
    void logoutThenRestartKeepsOwnInventory(@TempDir Path dir) {
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            startWithAliceAndBob(server);
            server.run("/oneblock event forcestart");
            server.tick(20);
            server.run("leave Bob");
            server.restart();
            server.run("join Bob");
            server.tick(1);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5") && bob.contains("slot 0: 3 minecraft:stone"), bob);
            assertFalse(bob.contains("golden_pickaxe") || bob.contains("torch"), bob);
        }
    }

    /** Job 27's taking-out paths before the round: leaving in the countdown restores at once; a stop restores everyone, pays nothing and removes the cube. */
    @Test
    void leaveAndStopDuringCountdown(@TempDir Path dir) {
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            startWithAliceAndBob(server);
            server.run("/oneblock event forcestart");
            assertTrue(server.out("as Bob /oneblock event leave").contains("You've left the Mining Challenge event."));
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5") && bob.contains("slot 0: 3 minecraft:stone"), bob);

            String out = server.out("/oneblock event stop");
            assertTrue(out.contains("Mining Challenge event stopped."), out);
            assertFalse(out.contains("RESULTS") || out.contains("OneCoins"), out);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("at 1000.5 65.0 0.5") && alice.contains("slot 0: 1 minecraft:dirt"), alice);
            assertFalse(alice.contains("golden_pickaxe"), alice);
            server.tick(1);
            assertEquals("minecraft:air 125", server.out(CUBE));
        }
    }

    /** Job 27's spawn spread: four players on the 5-wide cube (-2..2) are spread 1.5, 4.5, 2.5 and 0.5 along it, all over it. */
    @Test
    void everyPlayerSpawnsOverTheCube(@TempDir Path dir) {
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            startWithAliceAndBob(server);
            for (String name : new String[] {"Carol", "Dave"}) {
                server.run("join " + name);
                server.run("as " + name + " /oneblock event join");
            }
            server.run("/oneblock event forcestart");
            for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
                double x = server.player(name).getX();
                assertTrue(x >= -2 && x < 3, name + " at x " + x);
            }
        }
    }
}
