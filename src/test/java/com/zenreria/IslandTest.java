package com.zenreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IslandTest {

    private static final String BREAK = "break Alice 1000 64 0";
    private static final String HOME = " at 1000.5 65.0 0.5,";

    @TempDir
    Path dir;

    /** Job 2: the first join gives an island at the spacing with grass and a respawn point on it; a rejoin keeps it. */
    @Test
    void firstJoinGivesAnIsland() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            assertTrue(ts.out("player Alice").contains(HOME));
            assertEquals("minecraft:grass_block", ts.out("block 1000 64 0"));
            assertEquals(new BlockPos(1000, 65, 0), ts.player("Alice").getRespawnConfig().respawnData().pos());
            ts.run(BREAK);
            ts.run("move Alice 3000 80 3000");
            ts.run("leave Alice");
            ts.run("join Alice");
            assertTrue(ts.out("player Alice").contains(HOME));
            assertTrue(ts.out("as Alice /oneblock phase").contains("Total blocks: 1"));
            ts.run("join Bob");
            assertTrue(ts.out("player Bob").contains(" at 2000.5 65.0 0.5,"));
            assertEquals("minecraft:grass_block", ts.out("block 2000 64 0"));
        }
    }

    /** Job 2 rule: spacing comes from config, the claim is clamped below half of it, a hub on the line pushes the first island. */
    @Test
    void islandSpacingFromConfig() throws IOException {
        try (TestServer ts = TestServer.start(dir,
                "{\"island\": {\"player_spacing\": 100}, \"hub\": {\"center_x\": 0, \"center_z\": 0}}")) {
            assertTrue(Files.readString(dir.resolve("config/oneblock.json")).contains("\"claim_radius\": 49"));
            ts.run("join Alice");
            ts.run("join Bob");
            assertTrue(ts.out("player Alice").contains(" at 115.5 65.0 0.5,"));
            assertTrue(ts.out("player Bob").contains(" at 215.5 65.0 0.5,"));
            assertEquals("minecraft:grass_block", ts.out("block 215 64 0"));
        }
    }

    /** Job 3: breaking one's one-block gives the drop, the next block and the count; a mob at break 10, a chest at 25. */
    @Test
    void breakingTheOneBlock() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            assertTrue(ts.out(BREAK).contains("cancelled by a listener"));
            assertTrue(ts.out("player Alice").contains("slot 0: 1 minecraft:dirt"));
            assertNotEquals("minecraft:air", ts.out("block 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock phase").contains("Total blocks: 1"));
            ts.run(BREAK, 8);
            assertEquals(1, ts.run("entities 1000 65 0 2").size());
            ts.run(BREAK);
            assertTrue(ts.out("entities 1000 65 0 2").matches("(?s).*minecraft:(cow|sheep|pig|chicken) at 1000.5 65.0 0.5.*"));
            ts.run(BREAK, 14);
            assertNotEquals("minecraft:chest", ts.out("block 1000 64 0"));
            ts.run(BREAK);
            assertEquals("minecraft:chest", ts.out("block 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock phase").contains("Total blocks: 25"));
        }
    }

    /** Job 4: the phase-up break shows the message, pays 25 OneCoins, shifts the biome and renames the tab entry. */
    @Test
    void phaseUp() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.tick(1);
            ts.run(BREAK, 49);
            assertEquals("oneblock:plains_phase", ts.out("biome 1000 64 0"));
            String out = ts.out(BREAK);
            assertTrue(out.contains("[to Alice] Phase up! You've entered the Forest phase!"), out);
            assertTrue(out.contains("[to Alice] +25 OneCoins for reaching a new phase! (Balance: 25)"), out);
            assertEquals("oneblock:forest_phase", ts.out("biome 1000 64 0"));
            assertEquals("oneblock:forest_phase", ts.out("biome 1040 100 40"));
            assertTrue(ts.out("screen Alice").contains("[Forest] Alice"));
            assertTrue(ts.out("as Alice /oneblock balance").contains("Balance: 25 OneCoins"));
        }
    }

    /** Job 5: a one-block that became air is restored within 10 ticks with its message. */
    @Test
    void integrityRestoresAir() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.server.overworld().setBlockAndUpdate(new BlockPos(1000, 64, 0), Blocks.AIR.defaultBlockState());
            assertTrue(ts.out("tick 10").contains("[to Alice] Your one-block was destroyed and has been restored!"));
            assertNotEquals("minecraft:air", ts.out("block 1000 64 0"));
        }
    }

    /** Job 20: a death far away respawns on the one-block with the inventory kept, even with the respawn point lost. */
    @Test
    void respawnOnOneBlockKeepsInventory() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.run(BREAK);
            ts.run("move Alice 5000 80 5000");
            assertTrue(ts.out("kill Alice").contains("Alice respawned at 1000.5 65.0 0.5 in minecraft:overworld"));
            assertTrue(ts.out("player Alice").contains("slot 0: 1 minecraft:dirt"));

            ts.player("Alice").setRespawnPosition(null, false);
            ts.run("move Alice 5000 80 5000");
            assertTrue(ts.out("kill Alice").contains("Alice respawned at 1000.5 65.0 0.5 in minecraft:overworld"));
            assertEquals(new BlockPos(1000, 65, 0), ts.player("Alice").getRespawnConfig().respawnData().pos());
        }
    }

    /** Job 21: the island's biome is put back when its chunk unloads and loads again, over the whole claim only. */
    @Test
    void biomePutBackOnChunkLoad() {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.tick(1);
            ts.run(BREAK, 50);
            ts.run("move Alice 100000 65 0");
            ts.tick(1);
            assertFalse(ts.server.overworld().isLoaded(new BlockPos(1000, 64, 0)));
            assertFalse(ts.server.overworld().isLoaded(new BlockPos(1090, 64, 0)));
            ts.run("move Alice 1000.5 65 0.5");
            ts.tick(1);
            assertEquals("oneblock:forest_phase", ts.out("biome 1000 64 0"));
            assertEquals("oneblock:forest_phase", ts.out("biome 1090 64 90"));
            assertEquals("oneblock:forest_phase", ts.out("biome 900 -60 -100"));
            assertEquals("oneblock:plains_phase", ts.out("biome 1120 64 0"));
            assertEquals("oneblock:plains_phase", ts.out("biome 1000 64 -120"));
        }
    }

    /**
     * Job 3 rules, with phases from a data pack (a broken file is left out): no falling block before bedrock
     * (dirt instead), falling blocks after it, and a count in a gap between phases gets the last phase.
     */
    @Test
    void fallingBlocksAndPhaseGap() throws IOException {
        Path phases = dir.resolve("world/datapacks/test/data/oneblock/oneblock_phases");
        Files.createDirectories(phases);
        Files.writeString(phases.resolve("plains.json"), "{\"id\": \"plains\", \"start_block\": 0, \"end_block\": 2,"
                + " \"blocks\": [{\"block\": \"minecraft:sand\", \"weight\": 3}, {\"block\": \"minecraft:gravel\", \"weight\": 1}]}");
        Files.writeString(phases.resolve("forest.json"), "{\"id\": \"forest\", \"start_block\": 5,"
                + " \"blocks\": [{\"block\": \"minecraft:oak_log\", \"weight\": 1}]}");
        Files.writeString(phases.resolve("underground.json"), "{}");
        Files.writeString(phases.resolve("nether.json"), "{}");
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.run(BREAK);
            assertEquals("minecraft:dirt", ts.out("block 1000 64 0"));
            assertTrue(ts.out("/oneblock bedrock Alice").contains("Bedrock foundation enabled under your one-block."));
            assertEquals("minecraft:bedrock", ts.out("block 1000 63 0"));
            ts.run(BREAK);
            assertTrue(ts.out("block 1000 64 0").matches("minecraft:(sand|gravel)"));
            String out = ts.out(BREAK);
            assertTrue(out.contains("Phase up! You've entered the Forest phase!"), out);
            assertEquals("minecraft:oak_log", ts.out("block 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock phase").contains("Phase: Forest (2 of 2)"));
        }
    }
}
