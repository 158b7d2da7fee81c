/*
 * Checks that island and hub data survive a restart. Alice breaks her one-block, one hub block is
 * removed, and the server restarts over the same folder. The test then reads her position,
 * one-block, coins, phase, tab name and biome, and checks where Bob's new island lands.
 */
package com.zenreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    @TempDir
    Path dir;

    /** Job 23: the island, its count, phase and OneCoins, the next island slot and the hub state survive a restart. */
    @Test
    void savedDataSurvivesRestart() {
        TestServer ts = TestServer.start(dir);
        // The server is started outside the try because restart() replaces it, and the finally
        // stops whichever server is current.
        try {
            ts.run("join Alice");
            // Fifty breaks move Alice from Plains to Forest and earn the 25 OneCoins checked after
            // the restart.
            ts.run("break Alice 1000 64 0", 50);
            // The block after those breaks is kept so that it can be compared with the block after
            // the restart.
            String oneBlock = ts.out("block 1000 64 0");
            assertEquals("minecraft:dirt_path", ts.out("block 5 100 -5000"));
            // A hub block gone: a hub built again at the start would put it back.
            ts.server.overworld().setBlockAndUpdate(new BlockPos(5, 100, -5000), Blocks.AIR.defaultBlockState());
            ts.tick(40);
            ts.restart();

            // Air here shows that the start read the saved hub state and did not rebuild the hub.
            assertEquals("minecraft:air", ts.out("block 5 100 -5000"));
            ts.run("join Alice");
            assertTrue(ts.out("player Alice").contains(" at 1000.5 65.0 0.5,"));
            assertEquals(oneBlock, ts.out("block 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock balance").contains("Balance: 25 OneCoins"));
            String phase = ts.out("as Alice /oneblock phase");
            assertTrue(phase.contains("Phase: Forest (2 of 4)") && phase.contains("Total blocks: 50"), phase);
            assertTrue(ts.out("screen Alice").contains("[Forest] Alice"));
            assertEquals("oneblock:forest_phase", ts.out("biome 1000 64 0"));
            assertTrue(ts.out("as Alice /oneblock hub").contains("Teleported to the Hub!"));
            ts.run("join Bob");
            // Bob lands 1000 blocks past Alice's island, so the next free island slot was saved
            // too.
            assertTrue(ts.out("player Bob").contains(" at 2000.5 65.0 0.5,"));
        } finally {
            ts.close();
        }
    }
}
