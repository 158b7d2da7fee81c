/*
 * Tests the admin /oneblock subcommands: reset, bedrock, config and config reload, and their
 * refusal to non-operators. Each test boots a server in its own temp folder and drives it with
 * console lines such as join, break, leave and "as <player>". It then reads the replies, the
 * blocks and biome at Alice's one-block, and the player's screen. Lines without "as" run from the
 * console and are expected to pass the operator checks. Restarts are used where a test needs a
 * value to be saved.
 */
package com.zenreria.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, jobs 14 to 16: /oneblock reset, bedrock and config, and the operator-only branches. */
class AdminCommandsTest {

    /** Job 14: reset clears the count, puts grass and the plains biome back, keeps the coins, and is saved. */
    @Test
    void resetStartsOverKeepingCoins(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            // Fifty breaks after the sidebar is turned on put Alice in Forest with 25 OneCoins,
            // which reset must keep.
            server.run("as Alice /oneblock sidebar");
            server.run("break Alice 1000 64 0", 50);
            assertEquals("oneblock:forest_phase", server.out("biome 1000 64 0"));
            // A real stop disconnects everyone first; the stand-in's does not, so Alice leaves here.
            server.run("leave Alice");
            server.restart();
            server.run("join Alice");
            // Leaving forgets the sidebar, so it is turned on again to let the screen check read
            // its Blocks line.
            server.run("as Alice /oneblock sidebar");

            String out = server.out("as Alice /oneblock reset");
            // This runs against state loaded after a restart, so reset works on saved data as well
            // as live data.
            assertTrue(out.contains("[to Alice] Your one-block has been reset! Starting from the Plains phase."), out);
            assertEquals("minecraft:grass_block", server.out("block 1000 64 0"));
            assertEquals("oneblock:plains_phase", server.out("biome 1000 64 0"));
            String screen = server.out("screen Alice");
            assertTrue(screen.contains("  [Plains] Alice"), screen);
            assertTrue(screen.contains("Blocks: 0"), screen);

            // A second restart shows that the reset itself was saved: Plains, 0 blocks and the
            // coins still 25.
            server.run("leave Alice");
            server.restart();
            server.run("join Alice");
            out = server.out("as Alice /oneblock phase");
            assertTrue(out.contains("Phase: Plains (1 of 4)"), out);
            assertTrue(out.contains("Total blocks: 0"), out);
            assertTrue(server.out("as Alice /oneblock balance").contains("Balance: 25 OneCoins"));
        }
    }

    /** Job 15: bedrock toggles the block under each target's one-block and tells them. */
    @Test
    void bedrockToggles(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            String out = server.out("/oneblock bedrock Alice");
            assertTrue(out.contains("[to Alice] Bedrock foundation enabled under your one-block."), out);
            assertTrue(out.contains("Toggled bedrock for 1 player(s)."), out);
            // Y 63 is directly under Alice's one-block at 1000 64 0.
            assertEquals("minecraft:bedrock", server.out("block 1000 63 0"));

            // The same command a second time flips the toggle back and removes the bedrock.
            out = server.out("/oneblock bedrock Alice");
            assertTrue(out.contains("[to Alice] Bedrock foundation disabled under your one-block."), out);
            assertEquals("minecraft:air", server.out("block 1000 63 0"));
        }
    }

    /** Job 15 and the rule under it: bedrock, config and the event admin branches are refused to non-operators. */
    @Test
    void gamemasterBranchesRefusedToNonOps(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            String out = server.out("as Bob /oneblock bedrock Alice");
            // A non-operator gets the generic "Incorrect argument" reply instead of a permission
            // message, and the block below stays air.
            assertTrue(out.contains("[to Bob] Incorrect argument for command"), out);
            assertEquals("minecraft:air", server.out("block 1000 63 0"));

            // The file now says 9, so a non-operator's "config reload" that got through would show
            // 9.
            Files.writeString(dir.resolve("config/oneblock.json"), "{\"economy\": {\"playtime_reward_amount\": 9}}");
            for (String sub : new String[] {"config", "config reload", "event start", "event start mining",
                    "event forcestart", "event stop", "event time 1m", "event auto"}) {
                out = server.out("as Bob /oneblock " + sub);
                assertTrue(out.contains("[to Bob] Incorrect argument for command"), sub + ": " + out);
            }
            // The console still sees the default 1, which proves that none of Bob's tries reloaded
            // the file.
            assertTrue(server.out("/oneblock config").contains("economy.playtime_reward_amount: 1"));

            // Once Bob is an operator, the same bedrock line he was refused before works.
            server.run("op Bob");
            out = server.out("as Bob /oneblock bedrock Alice");
            assertTrue(out.contains("[to Bob] Toggled bedrock for 1 player(s)."), out);
            assertEquals("minecraft:bedrock", server.out("block 1000 63 0"));
        }
    }

    /** Job 16: config shows the file's values, reload applies an edit, a broken file keeps the old values. */
    @Test
    void configShowAndReload(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/oneblock.json");
        Files.createDirectories(file.getParent());
        // The file is written before the start, so the start reads 3 and fills missing keys with
        // defaults, such as player_spacing 1000.
        Files.writeString(file, "{\"economy\": {\"playtime_reward_amount\": 3}}");
        try (TestServer server = TestServer.start(dir)) {
            String out = server.out("/oneblock config");
            assertTrue(out.contains("island.player_spacing: 1000"), out);
            assertTrue(out.contains("economy.playtime_reward_amount: 3"), out);

            Files.writeString(file, "{\"economy\": {\"playtime_reward_amount\": 9}}");
            assertTrue(server.out("/oneblock config reload").contains("OneBlock config reloaded."));
            assertTrue(server.out("/oneblock config").contains("economy.playtime_reward_amount: 9"));

            // This JSON lacks its closing braces, so the reload fails and the 9 loaded before is
            // kept.
            Files.writeString(file, "{\"economy\": {\"playtime_reward_amount\": 4");
            out = server.out("/oneblock config reload");
            assertTrue(out.contains("Failed to reload config — see the server log. Previous values kept."), out);
            assertTrue(server.out("/oneblock config").contains("economy.playtime_reward_amount: 9"));
        }
    }

    /** Job 16 rules: a reload clamps values like a start does, and an empty file keeps the old values. */
    @Test
    void configReloadValidatesAndRefusesEmptyFile(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            Path file = dir.resolve("config/oneblock.json");
            // With player_spacing 1000, a claim_radius of 700 comes back as 499 and a
            // protection_radius of 3 as 25, the same clamping a start applies.
            Files.writeString(file, "{\"island\": {\"player_spacing\": 1000, \"claim_radius\": 700},"
                    + " \"hub\": {\"protection_radius\": 3}}");
            server.run("/oneblock config reload");
            String out = server.out("/oneblock config");
            assertTrue(out.contains("island.claim_radius: 499"), out);
            assertTrue(out.contains("hub.protection_radius: 25"), out);

            // An empty file counts as a failed reload, not as all defaults, so the clamped 499
            // stays.
            Files.writeString(file, "");
            assertTrue(server.out("/oneblock config reload").contains("Failed to reload config"));
            assertTrue(server.out("/oneblock config").contains("island.claim_radius: 499"));
        }
    }
}
