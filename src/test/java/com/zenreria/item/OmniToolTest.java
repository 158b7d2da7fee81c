/*
 * Writes a datapack phase that makes stone the only block, checks that breaking that stone without
 * a tool gives no cobblestone, then gives Alice all five omni tool tiers and checks that mining
 * the stone with the iron one held drops cobblestone.
 */
package com.zenreria.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OmniToolTest {

    @TempDir
    Path dir;

    /** Job 30: the five omni tools are registered, and one gets drops from stone (in its tag, needing a tool). */
    @Test
    void omniToolsMineTheirTag() throws IOException {
        // The phase file is written before TestServer.start, so it is on disk when the world
        // opens; its single entry with weight 1 leaves stone as the only pick for blocks 0 to 49.
        Path phases = dir.resolve("world/datapacks/stone/data/oneblock/oneblock_phases");
        Files.createDirectories(phases);
        Files.writeString(phases.resolve("plains.json"), "{\"id\": \"plains\", \"start_block\": 0, \"end_block\": 49,"
                + " \"blocks\": [{\"block\": \"minecraft:stone\", \"weight\": 1}]}");
        try (TestServer ts = TestServer.start(dir)) {
            ts.run("join Alice");
            // The first break turns the one block into the phase's stone, which the next line
            // checks.
            ts.run("break Alice 1000 64 0");
            assertEquals("minecraft:stone", ts.out("block 1000 64 0"));
            ts.run("break Alice 1000 64 0");
            assertFalse(ts.out("player Alice").contains("cobblestone"));

            for (String tier : new String[] {"iron", "stone", "gold", "diamond", "netherite"}) {
                assertEquals("Gave 1 oneblock:" + tier + "_omni_tool to Alice",
                        ts.out("give Alice oneblock:" + tier + "_omni_tool"));
            }
            // Iron is the first tier given, and the tool must be in hand before the last break.
            assertTrue(ts.out("hold Alice 1").contains("1 oneblock:iron_omni_tool"));
            ts.run("break Alice 1000 64 0");
            assertTrue(ts.out("player Alice").contains("1 minecraft:cobblestone"));
        }
    }
}
