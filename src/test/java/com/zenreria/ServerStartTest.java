/*
 * Checks the server start. Each test boots a server in a JUnit temp folder and drives it by
 * console lines, then checks the written config, the hub blocks and shop villagers, keepInventory,
 * and what a changed hub centre does across restarts. setConfig edits config/oneblock.json between
 * runs so that the next boot reads the new value. hubBox and assertShopVillagers read the hub's
 * box and villagers around a given centre.
 */
package com.zenreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {

    /**
     * These are the names every shop villager must carry, and assertShopVillagers also expects
     * exactly this many villagers.
     */
    private static final List<String> SHOPS =
            List.of("Armory", "Block Shop", "Farm Shop", "Food Shop", "Magic Shop", "Tool Shop");
    /** The box demolish and the item sweep work in, around a hub centre at Y 100. */
    private static final String EMPTY_HUB_BOX = "minecraft:air 103933";

    @TempDir
    Path dir;

    /** Job 1: the start writes the default config, builds the hub at its centre with its villagers, turns keepInventory on. */
    @Test
    void startWritesConfigAndBuildsHub() throws IOException {
        try (TestServer ts = TestServer.start(dir)) {
            String config = Files.readString(dir.resolve("config/oneblock.json"));
            assertTrue(config.contains("\"player_spacing\": 1000"), config);
            assertTrue(config.contains("\"center_z\": -5000"), config);
            assertTrue(config.contains("\"protection_radius\": 50"), config);
            // The default config puts the hub centre at 0, -5000, so the grass is looked for
            // there.
            assertTrue(hubBox(ts, 0, -5000).contains("minecraft:grass_block"));
            ts.tick(20);
            assertShopVillagers(ts.out("entities 0 101 -5000 25"));
            assertTrue(ts.server.overworld().getGameRules().get(GameRules.KEEP_INVENTORY));
        }
    }

    /** Job 1 rule: an ordinary (non-OneBlock) world keeps keepInventory off and gives joining players no island. */
    @Test
    void ordinaryWorldIsLeftAlone() throws IOException {
        // A server.properties written before start stops TestServer.start from writing the
        // OneBlock level type, which gives an ordinary world.
        Files.writeString(dir.resolve("server.properties"), "level-type=minecraft:normal\nview-distance=4\n");
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            assertTrue(ts.out("as Alice /oneblock phase").contains("You don't have a one-block yet!"));
            ts.run("give Alice minecraft:dirt 3");
            ts.run("move Alice 40 70 40");
            ts.run("kill Alice");
            assertFalse(ts.out("player Alice").contains("minecraft:dirt"));
            // With keepInventory off, the three dirt are dropped where Alice died instead of
            // staying in her inventory.
            assertTrue(ts.out("entities 40 70 40 3").contains("3 minecraft:dirt"));
        }
    }

    /** Job 22: a changed hub centre moves the hub at the next start; a centre on an island is refused and the hub stays. */
    @Test
    void hubMovesAndRefusesAnIsland() throws IOException {
        TestServer ts = TestServer.start(dir);
        try {
            ts.run("join Alice");
            ts.tick(40);
            // The new centre is written before restart() so that the next boot moves the hub.
            setConfig("center_z", -8000);
            ts.restart();
            ts.tick(20);
            // 103933 equals the 53 × 37 × 53 blocks that hubBox spans, so the old box is expected
            // to hold nothing but air.
            assertEquals(EMPTY_HUB_BOX, hubBox(ts, 0, -5000));
            assertEquals("No entities within 30.0 blocks", ts.out("entities 0 101 -5000 30"));
            assertTrue(hubBox(ts, 0, -8000).contains("minecraft:grass_block"));
            assertShopVillagers(ts.out("entities 0 101 -8000 25"));
            ts.tick(40);

            // A centre at 1000, 0 falls on Alice's island, whose one-block is at 1000 64 0, so the
            // move is refused.
            setConfig("center_x", 1000);
            setConfig("center_z", 0);
            ts.restart();
            ts.tick(20);
            assertEquals(EMPTY_HUB_BOX, hubBox(ts, 1000, 0));
            assertTrue(hubBox(ts, 0, -8000).contains("minecraft:grass_block"));
            assertShopVillagers(ts.out("entities 0 101 -8000 25"));
            ts.run("join Alice");
            assertEquals("minecraft:grass_block", ts.out("block 1000 64 0"));
            ts.run("as Alice /oneblock hub");
            // Landing five blocks east of centre -8000 shows that the hub stayed where it was.
            assertTrue(ts.out("player Alice").contains(" at 5.5 101.0 -7999.5,"));
        } finally {
            ts.close();
        }
    }

    /** Job 22 rule: with no hub built yet, a centre on an island builds nothing and /oneblock hub stays unavailable. */
    @Test
    void refusedHubLeavesNoHub() throws IOException {
        TestServer ts = TestServer.start(dir);
        try {
            ts.run("join Alice");
            ts.tick(40);
            // The server is stopped before the saved hub state is deleted, so the next start sees
            // no hub built yet.
            ts.server.stop();
            Files.delete(dir.resolve("world/data/oneblock_hub_state.json"));
            setConfig("center_x", 1000);
            setConfig("center_z", 0);
            ts.restart();
            ts.tick(40);
            assertEquals(EMPTY_HUB_BOX, hubBox(ts, 1000, 0));
            assertEquals("No entities within 60.0 blocks", ts.out("entities 1000 101 0 60"));
            ts.run("join Alice");
            assertTrue(ts.out("as Alice /oneblock hub").contains("The hub hasn't been built yet!"));
            // The refused /oneblock hub leaves Alice on her own island.
            assertTrue(ts.out("player Alice").contains(" at 1000.5 65.0 0.5,"));
        } finally {
            ts.close();
        }
    }

    /**
     * The box reaches 26 blocks out from the centre and runs from Y 88 to Y 124. For 0, -5000 it
     * spans -26 88 -5026 to 26 124 -4974.
     */
    private static String hubBox(TestServer ts, int x, int z) {
        return ts.out("blocks " + (x - 26) + " 88 " + (z - 26) + " " + (x + 26) + " 124 " + (z + 26));
    }

    private static void assertShopVillagers(String entities) {
        // Split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of villager entries. Six villagers give seven parts.
        assertEquals(SHOPS.size(), entities.split("minecraft:villager", -1).length - 1, entities);
        for (String shop : SHOPS) {
            assertTrue(entities.contains("\"" + shop + "\""), shop + " in " + entities);
        }
    }

    private void setConfig(String key, int value) throws IOException {
        Path file = dir.resolve("config/oneblock.json");
        String json = Files.readString(file);
        // This guards that the key exists, since replaceFirst would otherwise change nothing and
        // the test would go on silently.
        assertTrue(json.contains("\"" + key + "\": "), key);
        // The optional minus sign lets negative values such as -5000 be replaced. Only the first
        // match changes.
        Files.writeString(file, json.replaceFirst("\"" + key + "\": -?\\d+", "\"" + key + "\": " + value));
    }
}
