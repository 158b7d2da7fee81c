package com.zenreria.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 6, jobs 6 to 10: phase, leaderboard, sidebar, the tab list and balance, and their rules. The
 * sidebar tests use names of their own: the mod keeps who has the sidebar on in a static map.
 */
class ProgressCommandsTest {

    /** Job 6: /oneblock phase shows the phase, the count, the progress and the next phase. */
    @Test
    void phaseShowsProgress(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("break Alice 1000 64 0");
            String out = server.out("as Alice /oneblock phase");
            assertTrue(out.contains("[to Alice] Phase: Plains (1 of 4)"), out);
            assertTrue(out.contains("[to Alice] Total blocks: 1"), out);
            assertTrue(out.contains(" 1/50"), out);
            assertTrue(out.contains("[to Alice] Next: Forest (49 blocks away)"), out);
            assertTrue(out.contains("Blocks: Oak Log"), out);
        }
    }

    /** Job 6 rules: a phase's length runs to the next phase's start, and the last phase is open-ended. */
    @Test
    void phaseAtBoundariesAndFinalPhase(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("break Alice 1000 64 0", 50);
            String out = server.out("as Alice /oneblock phase");
            assertTrue(out.contains("Phase: Forest (2 of 4)"), out);
            assertTrue(out.contains(" 0/100"), out);
            assertTrue(out.contains("Next: Underground (100 blocks away)"), out);

            server.run("break Alice 1000 64 0", 250);
            out = server.out("as Alice /oneblock phase");
            assertTrue(out.contains("Phase: Nether (4 of 4)"), out);
            assertTrue(out.contains("Progress: 0 blocks into final phase"), out);
            assertTrue(out.contains("You've reached the final phase!"), out);
            assertFalse(out.contains("Next:"), out);
        }
    }

    /** Job 7: the leaderboard ranks players by blocks broken, the asker among them. */
    @Test
    void leaderboardRanksByBlocks(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("break Bob 2000 64 0");
            server.run("break Bob 2000 64 0");
            server.run("break Alice 1000 64 0");
            String out = server.out("as Alice /oneblock leaderboard");
            assertTrue(out.contains("[to Alice] #1 Bob - Plains (2 blocks)"), out);
            assertTrue(out.contains("[to Alice] #2 Alice - Plains (1 blocks)"), out);
            assertTrue(out.contains("[to Alice] Total players: 2"), out);
        }
    }

    /** Job 7 rules: at most 15 ranks are shown but all players counted; offline players get a label. */
    @Test
    void leaderboardCapsAtFifteenAndLabelsOfflinePlayers(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            for (int i = 1; i <= 16; i++) {
                server.run("join P" + i);
            }
            server.run("break P1 1000 64 0");
            server.run("leave P1");
            String out = server.out("as P2 /oneblock leaderboard");
            String label = "Player-" + UUID.nameUUIDFromBytes("OfflinePlayer:P1".getBytes(StandardCharsets.UTF_8))
                    .toString().substring(0, 4);
            assertTrue(out.contains("#1 " + label + " - Plains (1 blocks)"), out);
            assertTrue(out.contains("#15 "), out);
            assertFalse(out.contains("#16 "), out);
            assertTrue(out.contains("Total players: 16"), out);
        }
    }

    /** Job 8: the sidebar comes on with the player's progress, follows a break, and goes off. */
    @Test
    void sidebarOnUpdatedOff(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Sam");
            assertTrue(server.out("as Sam /oneblock sidebar").contains("[to Sam] Sidebar enabled!"));
            String screen = server.out("screen Sam");
            assertTrue(screen.contains("sidebar: OneBlock"), screen);
            assertTrue(screen.contains("Phase: Plains"), screen);
            assertTrue(screen.contains("Blocks: 0"), screen);

            server.run("break Sam 1000 64 0");
            screen = server.out("screen Sam");
            assertTrue(screen.contains("Blocks: 1"), screen);
            assertTrue(screen.contains(" 1/50"), screen);
            assertFalse(screen.contains("Blocks: 0"), screen);

            assertTrue(server.out("as Sam /oneblock sidebar").contains("[to Sam] Sidebar disabled."));
            server.run("break Sam 1000 64 0");
            assertFalse(server.out("screen Sam").contains("sidebar:"));
        }
    }

    /** Job 8 rules: a phase-up reaches the sidebar, which has no coin line, and leaving forgets the sidebar. */
    @Test
    void sidebarShowsPhaseUpAndIsForgottenOnLeave(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Sue");
            server.run("as Sue /oneblock sidebar");
            server.run("break Sue 1000 64 0", 50);
            String screen = server.out("screen Sue");
            assertFalse(screen.contains("OneCoins:"), screen);
            assertTrue(screen.contains("Phase: Forest"), screen);

            server.run("leave Sue");
            server.run("join Sue");
            assertTrue(server.out("as Sue /oneblock sidebar").contains("Sidebar enabled!"));
        }
    }

    /** Job 9: tab header, footer and names follow joins, leaves and a new phase. */
    @Test
    void tabListFollowsJoinsLeavesAndPhases(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            String screen = server.out("screen Alice");
            assertTrue(screen.contains("tab header:\n  OneBlock"), screen);
            assertTrue(screen.contains("Players online: 1"), screen);
            assertTrue(screen.contains("  [Plains] Alice"), screen);

            server.run("join Bob");
            server.tick(1);
            screen = server.out("screen Alice");
            assertTrue(screen.contains("Players online: 2"), screen);
            assertTrue(screen.contains("  [Plains] Bob"), screen);
            assertTrue(server.out("screen Bob").contains("  [Plains] Alice"));

            server.run("leave Bob");
            server.tick(1);
            screen = server.out("screen Alice");
            assertTrue(screen.contains("Players online: 1"), screen);
            assertFalse(screen.contains("Bob"), screen);

            server.run("break Alice 1000 64 0", 50);
            screen = server.out("screen Alice");
            assertTrue(screen.contains("  [Forest] Alice"), screen);
            assertFalse(screen.contains("[Plains] Alice"), screen);
        }
    }

    /** Job 10: /oneblock balance shows the OneCoins, 0 at first and 25 after a phase-up. */
    @Test
    void balanceShowsCoins(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            assertTrue(server.out("as Alice /oneblock balance").contains("[to Alice] Balance: 0 OneCoins"));
            server.run("break Alice 1000 64 0", 50);
            assertTrue(server.out("as Alice /oneblock balance").contains("[to Alice] Balance: 25 OneCoins"));
        }
    }

    /** Rule: the player-only subcommands run from the console do nothing and print nothing. */
    @Test
    void consoleGetsNothingFromPlayerCommands(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            for (String sub : new String[] {"phase", "leaderboard", "sidebar", "balance", "hub", "buy farm 0",
                    "home", "visit Alice", "reset", "event join", "event leave", "event info"}) {
                assertEquals("", server.out("/oneblock " + sub), sub);
            }
        }
    }
}
