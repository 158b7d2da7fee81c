package com.zenreria.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, jobs 18 and 19: the playtime reward and the hub's return portal. */
class HubTest {

    /**
     * Job 18: every interval (1 minute here) each online player with an island gets the amount;
     * exactly once in any 1200 ticks, whatever the mod's tick counter held, and not to the offline.
     */
    @Test
    void playtimeRewardPaysOnlinePlayers(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir,
                "{\"economy\": {\"playtime_reward_interval_minutes\": 1, \"playtime_reward_amount\": 3}}")) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("leave Bob");
            String out = server.out("tick 1200");
            assertEquals(1, out.split("\\[to Alice\\] \\+3 OneCoin for playing!", -1).length - 1, out);
            assertFalse(out.contains("Bob"), out);
            assertTrue(server.out("as Alice /oneblock balance").contains("Balance: 3 OneCoins"));
            server.run("join Bob");
            assertTrue(server.out("as Bob /oneblock balance").contains("Balance: 0 OneCoins"));
        }
    }

    /** Job 19: the portal (lodestone at 8 blocks west of the hub's centre) returns a player standing on any of its 3x3 blocks home, and nobody beside it. */
    @Test
    void returnPortalSendsHome(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            assertEquals("minecraft:lodestone", server.out("block -8 100 -5000"));
            assertEquals("minecraft:obsidian", server.out("block -8 103 -5002"));
            server.run("join Alice");
            server.run("move Alice -9.5 101 -4999.5");
            server.tick(10);
            assertTrue(server.out("player Alice").contains("at -9.5 101.0 -4999.5"), "beside the portal: stays");

            server.run("move Alice -6.2 101 -4999.5");
            String out = server.out("tick 10");
            assertTrue(out.contains("[to Alice] Returned to your one-block!"), out);
            assertTrue(server.out("player Alice").contains("at 1000.5 65.0 0.5"));
        }
    }
}
