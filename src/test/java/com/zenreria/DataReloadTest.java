/*
 * Checks that data-pack files written into the test server's world take effect after the reload
 * command, replacing the phases, a shop and the scavenger items. The test records the default shop
 * price first, writes the pack and reloads. It then checks each change through the output of text
 * commands run against a TestServer.
 */
package com.zenreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataReloadTest {

    /**
     * JUnit supplies a fresh directory for each test, and TestServer uses it as the server folder.
     */
    @TempDir
    Path dir;

    /** Job 31: a data pack changing phases, shops and scavenger items takes effect after the reload line. */
    @Test
    void reloadAppliesDataPack() throws IOException {
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            ts.run("op Alice");
            ts.tick(20);
            // Before the pack, item 0 of the food shop costs 15 and Alice has 0 coins, which gives
            // the baseline the reload must change.
            assertTrue(ts.out("as Alice /oneblock buy food 0").contains("Not enough OneCoins! You need 15 OneCoins but have 0."));

            Path data = dir.resolve("world/datapacks/test/data/oneblock");
            // With cobblestone as the only block of plains, the block after the first break is
            // certain, so the check below can be exact.
            write(data.resolve("oneblock_phases/plains.json"), "{\"id\": \"plains\", \"start_block\": 0, \"end_block\": 49,"
                    + " \"blocks\": [{\"block\": \"minecraft:cobblestone\", \"weight\": 1}]}");
            write(data.resolve("shops/food.json"), "{\"id\": \"food\", \"stall\": 5, \"display_name\": \"Food Shop\","
                    + " \"name_color\": \"gold\", \"profession\": \"butcher\", \"items\": [{\"item\": \"minecraft:apple\","
                    + " \"name\": \"Free Apple\", \"quantity\": 2, \"price\": 0}]}");
            write(data.resolve("scavenger_items/easy.json"),
                    "{\"items\": [{\"item\": \"minecraft:stick\", \"name\": \"Stick\", \"tier\": \"easy\"}]}");
            // The other tiers are left empty, so the stick is the only scavenger item and the
            // count checked below is 1.
            for (String tier : new String[] {"medium", "hard", "bonus"}) {
                write(data.resolve("scavenger_items/" + tier + ".json"), "{\"items\": []}");
            }
            assertEquals("Reloaded the data packs", ts.out("reload"));

            ts.run("break Alice 1000 64 0");
            assertEquals("minecraft:cobblestone", ts.out("block 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock buy food 0").contains("Purchased Free Apple for 0 OneCoins!"));
            assertTrue(ts.out("player Alice").contains("2 minecraft:apple"));
            // The shop villager is found by its name in an entity listing. The menu printed on
            // interaction must offer the pack's free apple and no longer list Bread.
            String menu = ts.out("interact Alice " + entityId(ts.out("entities 0 101 -5000 25"), "\"Food Shop\""));
            assertTrue(menu.contains("/oneblock buy food 0> Free Apple — 0 OneCoins") && !menu.contains("Bread"), menu);
            String hunt = ts.out("as Alice /oneblock event start scavenger");
            assertTrue(hunt.contains("Collect 1 items from the wilderness! (1 points possible)"), hunt);
            ts.run("/oneblock event stop");
        }
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static String entityId(String entities, String name) {
        // Takes the first line ending with the name and returns its first space-separated field;
        // orElseThrow fails the test if no line matches.
        return Arrays.stream(entities.split("\n")).filter(line -> line.endsWith(name))
                .findFirst().orElseThrow().split(" ")[0];
    }
}
