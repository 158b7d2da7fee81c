/*
 * Drives whole obstacle races through the text-command test server. `start` writes the race config
 * and adds Alice (operator, holding bread) and Bob. `course` reads the built course's centre line
 * into checkpoint and finish z positions, and `reach` moves a player to one of them and ticks so
 * the race notices. The tests must read the course only after the countdown or a forcestart has
 * built it. They then walk players through the checkpoints in order and check the broadcasts,
 * rewards, restored players and the course area turning back into air. The last test instead
 * builds two segment types straight into the overworld with seeded randoms.
 */
package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 28: a round of the obstacle race, and the rules it rests on. */
class ObstacleRaceEventTest {

    /** The course's start platform begins at 0 64 150000 and runs along +z, 11 wide. */
    private static final int START_Z = 150000;

    /** Starts a server (5 s announcement, 1 s countdown, 60 s race) with Alice (operator, 3 bread) and Bob. */
    private static TestServer start(Path dir, String race) {
        // The caller's fragment is spliced in after the duration entry, so it must be one or more
        // JSON members with no leading comma, such as "\"segment_count\":2". At 20 ticks a second,
        // the 5 s announcement ends after 100 ticks and the 1 s countdown after a further 20.
        TestServer server = TestServer.start(dir, "{\"events\":{\"obstacle_race\":{\"announce_seconds\":5,"
                + "\"countdown_seconds\":1,\"duration_seconds\":60," + race + "}}}");
        server.run("join Alice");
        server.run("op Alice");
        server.run("join Bob");
        server.tick(2);
        // The bread marks Alice's own inventory: the tests expect it gone while she races and back
        // in slot 0 once she is restored.
        server.run("give Alice minecraft:bread 3");
        return server;
    }

    /**
     * Reads the built course along its centre line: the z of each checkpoint (a glowstone in each
     * transition, then the last transition's middle row) and, last, the first z of the gold finish.
     */
    private static List<Integer> course(TestServer server) {
        List<Integer> zs = new ArrayList<>();
        // The scan runs along x 5 at y 64 and starts 10 blocks in, past the start platform, giving
        // up 400 blocks from the start.
        for (int z = START_Z + 10; z < START_Z + 400; z++) {
            String block = server.out("block 5 64 " + z);
            if (block.equals("minecraft:glowstone")) {
                zs.add(z);
            } else if (block.equals("minecraft:gold_block")) {
                // The gold block has no glowstone of its own, so the row two blocks before it is
                // taken as the last checkpoint. With segment_count 2 the list becomes two
                // glowstones, that row and the gold's z, which is four entries and three
                // checkpoints.
                zs.add(z - 2);
                zs.add(z);
                return zs;
            }
        }
        // Reaching this point means no gold was seen within range; the message shows whichever
        // checkpoints were found.
        throw new AssertionError("no finish found: " + zs);
    }

    /** Walks a player to the course's centre at z and runs one checkpoint check; returns the output. */
    private static String reach(TestServer server, String name, int z) {
        // x 5.5 and z + 0.5 put the player at the centre of a block in the 11-wide path, and y 65
        // stands them on the row the scan read at y 64.
        server.run("move " + name + " 5.5 65 " + (z + 0.5));
        // The five ticks give the race time to check the new position. Their output carries the
        // action-bar lines, written as "[bar Name]", that the tests look for.
        return server.out("tick 5");
    }

    /** Job 28: course built, players saved and moved in, checkpoints in order, finish, winner, rewards, restore, course removed. */
    @Test
    void wholeRace(@TempDir Path dir) {
        try (TestServer server = start(dir, "\"segment_count\":2")) {
            server.run("as Alice /oneblock event start obstaclerace");
            server.run("as Alice /oneblock event join");
            server.run("as Bob /oneblock event join");
            String out = server.out("tick 100");
            assertTrue(out.contains("[to Bob] GET READY!"), out);
            String alice = server.out("player Alice");
            // The start spot is 5.5 65 150005.5 in adventure mode, and the missing bread shows the
            // saved inventory was emptied.
            assertTrue(alice.contains("in minecraft:overworld at 5.5 65.0 150005.5, adventure"), alice);
            assertFalse(alice.contains("bread"), alice);
            // The barrier holds racers on the start platform until the countdown's 20 ticks end,
            // and then it becomes air.
            assertEquals("minecraft:barrier", server.out("block 5 65 150009"));
            out = server.out("tick 20");
            assertTrue(out.contains("[to Alice] GO! Race to the finish!"), out);
            assertEquals("minecraft:air", server.out("block 5 65 150009"));

            List<Integer> zs = course(server);
            int checkpoints = zs.size() - 1;
            assertEquals(3, checkpoints, zs.toString());
            for (int i = 0; i < checkpoints; i++) {
                out = reach(server, "Alice", zs.get(i));
                assertTrue(out.contains("[bar Alice] Checkpoint " + (i + 1) + "/3"), out);
            }
            // Two blocks past the gold's first row lies well inside the finish, which counts only
            // because all three checkpoints came first.
            out = reach(server, "Alice", zs.get(3) + 2);
            assertTrue(out.contains("[bar Alice] FINISHED!"), out);
            out = reach(server, "Bob", zs.get(0));
            assertTrue(out.contains("[bar Bob] Checkpoint 1/3"), out);
            assertTrue(server.out("screen Bob").contains("Obstacle Race - 0:"));

            // Setting the time to zero ends the race on the next tick. A finisher ranks above
            // anyone who only has checkpoint progress, and first and second are paid 50 and 25.
            server.run("/oneblock event time 0s");
            out = server.out("tick 1");
            assertTrue(out.contains("[to Bob] #1 Alice \u2014 FINISHED"), out);
            assertTrue(out.contains("[to Bob] #2 Bob \u2014 Checkpoint 1/3"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins (Balance: 50)"), out);
            assertTrue(out.contains("[to Bob] 2nd place! +25 OneCoins (Balance: 25)"), out);
            alice = server.out("player Alice");
            assertTrue(alice.contains("in minecraft:overworld at 1000.5 65.0 0.5, survival"), alice);
            assertTrue(alice.contains("slot 0: 3 minecraft:bread"), alice);
            assertTrue(server.out("player Bob").contains("at 2000.5 65.0 0.5, survival"));
            assertFalse(server.out("screen Alice").contains("boss bars:"));

            // The course is removed some ticks after the results. The checked box is 13 wide (x
            // -1..11), 17 high (y 63..79) and runs from the start to four past the finish. With
            // the finish at 150100, that is 13 * 17 * 105 = 23205 air blocks.
            server.tick(25);
            int volume = 13 * 17 * (zs.get(3) + 5 - START_Z);
            assertEquals("minecraft:air " + volume, server.out("blocks -1 63 " + START_Z + " 11 79 " + (zs.get(3) + 4)));
        }
    }

    /** Job 28 rules: the finish counts only after every checkpoint, a fall returns to the last one, no fighting, and the race ends once every online racer is in. */
    @Test
    void checkpointsFallsAndEarlyFinish(@TempDir Path dir) {
        // One segment gives three list entries and two checkpoints, so index 2 is the finish and
        // indexes 0 and 1 are the checkpoints.
        try (TestServer server = start(dir, "\"segment_count\":1")) {
            server.run("give Bob minecraft:apple 2");
            server.run("as Alice /oneblock event start obstaclerace");
            server.run("as Alice /oneblock event join");
            server.run("as Bob /oneblock event join");
            server.tick(120);
            List<Integer> zs = course(server);

            // Reaching the finish first leaves the count at 0/2 because no checkpoint has been
            // reached yet.
            reach(server, "Alice", zs.get(2) + 2);
            assertTrue(server.out("screen Alice").contains("action bar: Checkpoint 0/2"));
            reach(server, "Alice", zs.get(0));
            // Dropping to y 50, below the course, counts as a fall, and Alice is put back at the
            // last checkpoint she reached, standing at y 65.
            server.run("move Alice 5.5 50 " + (zs.get(0) + 0.5));
            String out = server.out("tick 1");
            assertTrue(out.contains("[bar Alice] Fell! Respawning..."), out);
            assertTrue(server.out("player Alice").contains("at 5.5 65.0 " + (zs.get(0) + 0.5)));

            assertTrue(server.out("hit Bob Alice").contains("stopped by a listener"));

            // Logging out during the race takes Bob out of it, and logging back in puts him home
            // in survival with his apples.
            server.run("leave Bob");
            server.run("join Bob");
            server.tick(1);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5, survival") && bob.contains("2 minecraft:apple"), bob);

            reach(server, "Alice", zs.get(1));
            // Alice is now the only online racer, so her finish ends the race at once. Only she is
            // ranked and paid, and her single fall is shown.
            out = reach(server, "Alice", zs.get(2) + 2);
            assertTrue(out.contains("[to Alice] #1 Alice \u2014 FINISHED (1 falls)"), out);
            assertFalse(out.contains("#2"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins"), out);
            assertFalse(out.contains("[to Bob] 2nd place"), out);
            assertTrue(server.out("player Alice").contains("at 1000.5 65.0 0.5, survival"));
        }
    }

    /** Job 28 rules: too few players cancel and refuse forcestart, joining closes at the countdown, a stop then pays nothing and removes the course. */
    @Test
    void cancelForceStartAndStopDuringCountdown(@TempDir Path dir) {
        try (TestServer server = start(dir, "\"segment_count\":1,\"min_players\":2")) {
            server.run("as Alice /oneblock event start obstaclerace");
            server.run("as Alice /oneblock event join");
            // With only one joined player and min_players 2, forcestart is refused.
            assertTrue(server.out("/oneblock event forcestart").contains("Cannot force-start"));
            // The end of the announcement cancels the round, and even Bob, who never joined, hears
            // it. Nothing is built, so the start platform's block stays air.
            String out = server.out("tick 100");
            assertTrue(out.contains("[to Bob] Obstacle Race cancelled \u2014 not enough players! (need 2)"), out);
            assertFalse(out.contains("GET READY"), out);
            assertEquals("minecraft:air", server.out("block 5 64 150005"));

            server.run("as Alice /oneblock event start obstaclerace");
            server.run("as Alice /oneblock event join");
            server.run("as Bob /oneblock event join");
            // A forcestart skips the rest of the announcement and builds the course at once,
            // starting with stone bricks at the platform.
            assertTrue(server.out("/oneblock event forcestart").contains("Obstacle Race force-started!"));
            assertEquals("minecraft:stone_bricks", server.out("block 5 64 150005"));
            server.run("join Carol");
            out = server.out("as Carol /oneblock event join");
            assertTrue(out.contains("The Obstacle Race is already in progress! Wait for the next one."), out);

            // A stop during the countdown gives no results and no coins, and Alice is restored
            // home with her bread.
            out = server.out("/oneblock event stop");
            assertTrue(out.contains("Obstacle Race event stopped."), out);
            assertFalse(out.contains("RESULTS") || out.contains("OneCoins"), out);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("at 1000.5 65.0 0.5, survival") && alice.contains("3 minecraft:bread"), alice);
            server.tick(2);
            // The box is 13 * 10 * 17 = 2210 blocks (x -1..11, y 63..72, z 150000..150016), all of
            // which must be air two ticks after the stop.
            assertEquals("minecraft:air 2210", server.out("blocks -1 63 150000 11 72 150016"));
        }
    }

    /** Job 28's segments: wherever the random turns and gaps put the path, each segment's checkpoint stands on it. */
    @Test
    void segmentCheckpointsStandOnThePath(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            ServerLevel level = server.server.overworld();
            for (int seed = 0; seed < 10; seed++) {
                // Each seed gets its own origin 50 blocks further along z, and the parkour build
                // sits 20 blocks along x from the zigzag.
                BlockPos origin = new BlockPos(0, 100, 90000 + seed * 50);
                // Each build returns a list of positions, and its first one is used as the
                // segment's checkpoint. For all ten seeds, the block under it must be part of the
                // stone-brick path.
                BlockPos zigzag = new ZigzagBridgeSegment().build(level, origin, new Random(seed)).get(0);
                assertEquals(Blocks.STONE_BRICKS, level.getBlockState(zigzag.below()).getBlock(), "seed " + seed);
                BlockPos parkour = new ParkourPlatformsSegment().build(level, origin.offset(20, 0, 0), new Random(seed)).get(0);
                assertEquals(Blocks.STONE_BRICKS, level.getBlockState(parkour.below()).getBlock(), "seed " + seed);
            }
        }
    }
}
