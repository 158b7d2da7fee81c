/*
 * Runs block hunts end to end on a TestServer whose config shortens the announcement to 5 s and
 * the countdown to 1 s and asks for 2 targets per player. Each test first gives players items,
 * positions, game modes or damage that differ from the event kit, so it can check later that their
 * own state comes back. Alice is made an operator, starts the hunt and players join through
 * startWith. Targets are read from the HAPPY_VILLAGER particles each player's connection received,
 * turned by targets and blockOf into "x y z" strings that plug straight into break, attack and
 * block commands.
 */
package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 25: a whole block hunt, and a player taken out of one by leaving, logging out or dying. */
class BlockHuntEventTest {

    /**
     * At 20 ticks a second, the 5 s announcement ends after "tick 100" and the 1 s countdown after
     * a further "tick 20", which is how the tests step through each phase.
     */
    private static final String CONFIG =
            "{\"block_hunt\": {\"announce_seconds\": 5, \"countdown_seconds\": 1, \"targets_per_player\": 2}}";
    /** The arena's 4 x 4 rooms of 8 x 6 x 8 blocks. */
    private static final String ARENA = "blocks 0 64 50000 31 69 50031";

    /** The blocks a player is shown as targets (particles 1.2 above each one's base, in the block's middle). */
    private static List<String> targets(TestServer server, String name) {
        // The same target is shown in many particle packets over time, so distinct leaves one
        // entry per block and the list size equals targets_per_player.
        return server.player(name).connection.view().particles().stream()
                .filter(p -> p.particle() == ParticleTypes.HAPPY_VILLAGER)
                .map(BlockHuntEventTest::blockOf).distinct().toList();
    }

    private static String blockOf(ClientboundLevelParticlesPacket p) {
        // Flooring x and z gives the block column because particles sit in the block's middle, and
        // y less 1.2 is rounded back to the base: a puff at 20.5 65.2 50020.5 gives "20 64 50020";
        // rounding absorbs error such as 63.9999 from the subtraction.
        return (int) Math.floor(p.x()) + " " + Math.round(p.y() - 1.2) + " " + (int) Math.floor(p.z());
    }

    /** Alice, made an operator, starts a block hunt and the named players join it. */
    private static void startWith(TestServer server, String... names) {
        // Alice needs operator rights for start, and start is issued "as Alice" because from the
        // console it does nothing; she still has to join like anyone else.
        server.run("op Alice");
        server.run("as Alice /oneblock event start");
        for (String name : names) {
            server.run("as " + name + " /oneblock event join");
        }
    }

    /** Job 25: arena built, players saved, kitted and moved in, targets scored by breaking and attacking, winner, rewards, players restored, arena removed. */
    @Test
    void wholeRound(@TempDir Path dir) {
        // Before the hunt Alice breaks her one-block to hold one dirt, and Bob gets stone and
        // adventure mode; the hit leaves Alice at 19.0 health, the value expected after restoring.
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("break Alice 1000 64 0");
            server.run("give Bob minecraft:stone 3");
            server.player("Bob").setGameMode(GameType.ADVENTURE);
            server.run("hit Bob Alice");
            startWith(server, "Alice", "Bob");

            // When the announcement ends the arena is built (glowstone at 20 68 50020), Alice is
            // moved to 20.5 65 50020.5, her dirt is taken away and she gets a sword and compass.
            String ready = server.out("tick 100");
            assertTrue(ready.contains("[to Alice] GET READY!"), ready);
            assertEquals("minecraft:glowstone", server.out("block 20 68 50020"));
            String alice = server.out("player Alice");
            assertTrue(alice.contains("at 20.5 65.0 50020.5"), alice);
            assertTrue(alice.contains("1 minecraft:iron_sword") && alice.contains("1 minecraft:compass"), alice);
            assertFalse(alice.contains("minecraft:dirt"), alice);
            assertTrue(server.out("tick 20").contains("[to Alice] GO! Find the hidden targets!"));
            // After the 20 countdown ticks and 20 more, the boss bar shows 1:59 left of the
            // two-minute round and the sidebar 0 of 2 targets; the hit inside the arena does not
            // change the 19.0 health expected after restoring.
            server.tick(20);
            String screen = server.out("screen Alice");
            assertTrue(screen.contains("Block Hunt - 1:59 [99% yellow]") && screen.contains("  0/2"), screen);
            server.run("hit Bob Alice");

            List<String> targets = targets(server, "Alice");
            assertEquals(2, targets.size(), targets.toString());
            // Breaking a target scores it and tells the others, but the block stays; breaking it a
            // second time scores nothing.
            String out = server.out("break Alice " + targets.get(0));
            assertTrue(out.contains("[to Bob] Alice found a target! 1/2"), out);
            assertFalse(server.out("block " + targets.get(0)).contains("air"));
            assertFalse(server.out("break Alice " + targets.get(0)).contains("found a target"));
            String[] xyz = targets.get(1).split(" ");
            // Alice is put on top of the second target (block centre, one up), and the action bar
            // then reads BURNING! beside her 1/2 score.
            server.run("move Alice " + xyz[0] + ".5 " + (Integer.parseInt(xyz[1]) + 1) + " " + xyz[2] + ".5");
            server.tick(10);
            assertTrue(server.out("screen Alice").contains("action bar: BURNING!  1/2"));
            // A block that is not a target neither scores nor breaks.
            out = server.out("break Alice 20 64 50020");
            assertFalse(out.contains("found a target"), out);
            assertFalse(server.out("block 20 64 50020").contains("air"));

            // Attacking the last target reaches 2/2, which ends the round at once: ranking, 50 and
            // 25 OneCoins, then everyone restored.
            out = server.out("attack Alice " + targets.get(1));
            assertTrue(out.contains("[to Bob] Winner: Alice!"), out);
            assertTrue(out.contains("[to Bob] #1 Alice \u2014 2/2 targets"), out);
            assertTrue(out.contains("[to Bob] #2 Bob \u2014 0/2 targets"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins (Balance: 50)"), out);
            assertTrue(out.contains("[to Bob] 2nd place! +25 OneCoins (Balance: 25)"), out);
            alice = server.out("player Alice");
            // Each player returns to their own spot and mode with their own items and health, not
            // the kit, and the boss bar is gone.
            assertTrue(alice.contains("at 1000.5 65.0 0.5, survival, health 19.0"), alice);
            assertTrue(alice.contains("slot 0: 1 minecraft:dirt") && !alice.contains("iron_sword"), alice);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5, adventure"), bob);
            assertTrue(bob.contains("slot 0: 3 minecraft:stone") && !bob.contains("compass"), bob);
            assertFalse(server.out("screen Alice").contains("boss bars:"));

            // The arena is cleared a tick after the round: 32 x 6 x 32 blocks gives the 6144 air
            // blocks counted.
            server.tick(1);
            assertEquals("minecraft:air 6144", server.out(ARENA));
        }
    }

    /** Job 25's taking-out paths: one who leaves is restored at once, one who logs out gets their state back on rejoining; neither is ranked when time runs out. */
    @Test
    void leaveAndLogoutTakePlayersOut(@TempDir Path dir) {
        // Carol is moved off her spawn so that getting her back at 3005 70 5 proves her saved
        // position, not a respawn, was used; forcestart and 20 ticks skip to the running round.
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("join Carol");
            server.run("give Bob minecraft:stone 3");
            server.run("give Carol minecraft:oak_log 2");
            server.run("move Carol 3005 70 5");
            startWith(server, "Alice", "Bob", "Carol");
            server.run("/oneblock event forcestart");
            server.tick(20);

            // Leaving restores Bob on the spot, without waiting for the round to end.
            assertTrue(server.out("as Bob /oneblock event leave").contains("[to Bob] You've left the Block Hunt event."));
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2000.5 65.0 0.5") && bob.contains("slot 0: 3 minecraft:stone"), bob);
            assertFalse(bob.contains("iron_sword"), bob);
            assertFalse(server.out("screen Bob").contains("boss bars:"));

            // Carol logs out mid-round; after rejoining and one tick she has her saved place and
            // logs back, and she cannot join the running hunt again.
            server.run("leave Carol");
            server.run("join Carol");
            server.tick(1);
            String carol = server.out("player Carol");
            assertTrue(carol.contains("at 3005.0 70.0 5.0") && carol.contains("slot 0: 2 minecraft:oak_log"), carol);
            assertFalse(carol.contains("iron_sword"), carol);
            assertTrue(server.out("as Carol /oneblock event join").contains("already in progress!"));

            // Setting the time to 0s ends the round on the next tick; only Alice is ranked, though
            // Carol, online again, still gets the results.
            assertTrue(server.out("/oneblock event time 0s").contains("Block Hunt time set to 0m 0s."));
            String out = server.out("tick 1");
            assertTrue(out.contains("[to Carol] #1 Alice \u2014 0/2 targets"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins"), out);
            assertFalse(out.contains("#2") || out.contains("[to Bob] 2nd") || out.contains("[to Carol] 2nd"), out);
            assertTrue(server.out("player Alice").contains("at 1000.5 65.0 0.5"));
        }
    }

    /** Job 25's death path: a dead player is eliminated and restored after respawning; the last one alive wins, and the other dead one is restored from the stashed state. */
    @Test
    void deathsEliminateAndLastAliveWins(@TempDir Path dir) {
        // Bob and Carol are both moved so their restored positions differ from their spawns.
        try (TestServer server = EventCommandsTest.start(dir, CONFIG)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("join Carol");
            server.run("give Bob minecraft:stone 3");
            server.run("move Bob 2005 70 5");
            server.run("give Carol minecraft:oak_log 2");
            server.run("move Carol 3005 70 5");
            startWith(server, "Alice", "Bob", "Carol");
            server.run("/oneblock event forcestart");
            server.tick(20);

            // With two players still alive a death eliminates without ending the round; after one
            // tick of respawning Carol is restored, and breaking her one-block puts dirt in slot 1
            // for the last check.
            String out = server.out("kill Carol");
            assertTrue(out.contains("[to Alice] Carol was eliminated!"), out);
            assertFalse(out.contains("RESULTS"), out);
            server.tick(1);
            String carol = server.out("player Carol");
            assertTrue(carol.contains("at 3005.0 70.0 5.0") && carol.contains("slot 0: 2 minecraft:oak_log"), carol);
            assertFalse(carol.contains("compass"), carol);
            server.run("break Carol 3000 64 0");
            assertTrue(server.out("player Carol").contains("slot 1: 1 minecraft:dirt"));

            // Bob's death leaves Alice the last one alive, so she wins alone and Bob is restored
            // from his saved state after respawning.
            out = server.out("kill Bob");
            assertTrue(out.contains("[to Bob] Winner: Alice!"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins"), out);
            assertFalse(out.contains("#2") || out.contains("[to Bob] 2nd") || out.contains("[to Carol] 2nd"), out);
            server.tick(1);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("at 2005.0 70.0 5.0") && bob.contains("slot 0: 3 minecraft:stone"), bob);
            assertFalse(bob.contains("compass"), bob);

            // Carol's state was used up when she respawned: dying after the round takes nothing back.
            server.run("kill Carol");
            // Carol respawns at her island and keeps the dirt, since no saved state of hers is
            // left to apply.
            server.tick(1);
            carol = server.out("player Carol");
            assertTrue(carol.contains("at 3000.5 65.0 0.5") && carol.contains("slot 1: 1 minecraft:dirt"), carol);
        }
    }
}
