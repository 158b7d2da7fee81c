/*
 * Drives whole scavenger hunts through the text-command test server. `start` writes the hunt
 * config and adds Alice (operator, holding bread) and Bob. `checklist` parses the item names out
 * of a player's sidebar, and `itemId` turns each name into an id the test can give. The checklist
 * is random, so the tests read it only after the 100-tick announcement, then give items and tick
 * 40 so the hunt notices the finds. They then check the announcements, scores, rankings, rewards
 * and restored players, and one test checks that a balance survives a restart.
 */
package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 26: a round of the scavenger hunt, and the rules it rests on. */
class ScavengerHuntEventTest {

    /** A checklist line of the sidebar: "  [1] Oak Log", or "  ✔ [1] Oak Log" once found. */
    private static final Pattern ITEM = Pattern.compile("\\s+(?:\u2714 )?\\[\\d] (.+)");

    /** Starts a server whose scavenger_hunt config section holds these entries (5 s announcement). */
    private static TestServer start(Path dir, String hunt) {
        // The caller's entries are appended after duration_minutes, so they must be JSON members
        // with no leading comma. The one-minute hunt is why the timer reads 0:58 two seconds in.
        TestServer server = TestServer.start(dir,
                "{\"events\":{\"scavenger_hunt\":{\"announce_seconds\":5,\"duration_minutes\":1," + hunt + "}}}");
        server.run("join Alice");
        server.run("op Alice");
        server.run("join Bob");
        server.tick(2);
        server.run("give Alice minecraft:bread 3");
        return server;
    }

    /** The checklist as the player's sidebar shows it, top to bottom. */
    private static List<String> checklist(TestServer server, String name) {
        List<String> items = new ArrayList<>();
        // Each output line is matched in full against ITEM, so other sidebar lines such as "Items:
        // 0/3" or the title are skipped.
        for (String line : server.run("screen " + name)) {
            Matcher m = ITEM.matcher(line);
            if (m.matches()) {
                // The name is captured without the tick mark, so a found item reads the same as an
                // unfound one and can be given again by name.
                items.add(m.group(1));
            }
        }
        return items;
    }

    /** The item id behind a checklist name of the shipped pools ("Oak Log" is minecraft:oak_log). */
    private static String itemId(String name) {
        // The id is just the name lower-cased with spaces turned to underscores. This works only
        // for names built that way, such as "Oak Log" becoming minecraft:oak_log.
        return "minecraft:" + name.toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** Job 26: checklist announced, players saved, emptied and sent into oneblock:scavenger, a find scores, winner paid, players restored. */
    @Test
    void wholeRound(@TempDir Path dir) {
        // Two easy items, one medium, no hard items and no bonus chance give a fixed checklist of
        // 3 items worth 4 points in total.
        try (TestServer server = start(dir, "\"easy_items\":2,\"medium_items\":1,\"hard_items\":0,\"bonus_item_chance\":0")) {
            // The announcement goes to everyone online, so Bob hears it before joining.
            String out = server.out("as Alice /oneblock event start scavenger");
            assertTrue(out.contains("[to Bob] Collect 3 items from the wilderness! (4 points possible)"), out);
            server.run("as Alice /oneblock event join");
            server.run("as Bob /oneblock event join");
            out = server.out("tick 100");
            assertTrue(out.contains("[to Alice] Welcome to the Scavenger Hunt!"), out);
            assertTrue(out.contains("[to Bob] Scavenger Hunt has begun! 2 players hunting!"), out);

            String alice = server.out("player Alice");
            // Joined players are moved into the oneblock:scavenger dimension with their inventory
            // emptied, which is why the bread is gone.
            assertTrue(alice.contains("in oneblock:scavenger at "), alice);
            assertFalse(alice.contains("bread"), alice);
            assertTrue(server.out("player Bob").contains("in oneblock:scavenger at "));
            String screen = server.out("screen Alice");
            assertTrue(screen.contains("sidebar: Scavenger Hunt"), screen);
            assertTrue(screen.contains("Items: 0/3") && screen.contains("Score: 0/4"), screen);
            assertTrue(screen.contains("boss bars:"), screen);
            List<String> items = checklist(server, "Alice");
            assertEquals(3, items.size(), screen);
            out = server.out("hit Bob Alice");
            // A hit taking Alice from 20 to 19 health shows the hunt, unlike the race and
            // challenge, lets players fight.
            assertTrue(out.contains("(19.0 health left)"), "fighting is allowed in the hunt: " + out);

            server.run("give Alice " + itemId(items.get(0)));
            // The 40 ticks give the hunt time to see the given item. The find is broadcast with
            // item and point counts, and the sidebar ticks the item off.
            out = server.out("tick 40");
            assertTrue(out.contains("[to Bob] Alice found " + items.get(0) + "! (1/3 items, 1pts)"), out);
            screen = server.out("screen Alice");
            assertTrue(screen.contains("\u2714 [1] " + items.get(0)), screen);
            assertTrue(screen.contains("Items: 1/3") && screen.contains("Score: 1/4"), screen);
            assertTrue(screen.contains("Scavenger Hunt - 0:58"), screen);

            // A zero time ends the hunt on the next tick. Alice's single find ranks her first (50
            // coins), and Bob's nothing still earns second place (25).
            server.run("/oneblock event time 0s");
            out = server.out("tick 1");
            assertTrue(out.contains("[to Bob] Winner: Alice! (1/3 items)"), out);
            assertTrue(out.contains("[to Bob] #2 Bob \u2014 0/3 items, 0/4 pts"), out);
            assertTrue(out.contains("[to Alice] 1st place! +50 OneCoins (Balance: 50)"), out);
            assertTrue(out.contains("[to Bob] 2nd place! +25 OneCoins (Balance: 25)"), out);

            alice = server.out("player Alice");
            assertTrue(alice.contains("in minecraft:overworld at 1000.5 65.0 0.5, survival"), alice);
            assertTrue(alice.contains("slot 0: 3 minecraft:bread"), alice);
            // Items held during the hunt are not kept: Alice is restored home with only her saved
            // bread.
            assertFalse(alice.contains(itemId(items.get(0))), alice);
            assertTrue(server.out("player Bob").contains("in minecraft:overworld at 2000.5 65.0 0.5"));
            screen = server.out("screen Alice");
            assertFalse(screen.contains("sidebar:") || screen.contains("boss bars:"), screen);

            // The restart shows the balance is kept across server restarts, not just in memory.
            server.restart();
            server.run("join Alice");
            assertTrue(server.out("as Alice /oneblock balance").contains("Balance: 50 OneCoins"));
        }
    }

    /** Job 26 rule: finding the whole checklist ends the hunt at once, with the completion bonus. */
    @Test
    void fullChecklistEndsHuntWithBonus(@TempDir Path dir) {
        try (TestServer server = start(dir, "\"easy_items\":1,\"medium_items\":1,\"hard_items\":0,\"bonus_item_chance\":0")) {
            server.run("as Alice /oneblock event start scavenger");
            server.run("as Alice /oneblock event join");
            server.run("as Bob /oneblock event join");
            server.tick(100);
            List<String> items = checklist(server, "Alice");
            server.run("give Alice " + itemId(items.get(0)));
            // Bob's one find out of two is not a completion, so the hunt keeps going.
            server.run("give Bob " + itemId(items.get(1)));
            String out = server.out("tick 40");
            assertFalse(out.contains("completed"), out);
            server.run("give Alice " + itemId(items.get(1)));
            out = server.out("tick 40");
            assertTrue(out.contains("[to Bob] Alice completed the entire checklist!"), out);
            assertTrue(out.contains("[to Bob] Winner: Alice! FULL COMPLETION!"), out);
            // Completing the list adds a 25-coin bonus to first place's 50, which gives 75. It
            // also ends the hunt, so a later join finds no event.
            assertTrue(out.contains("[to Alice] 1st place! +75 OneCoins (includes +25 completion bonus!) (Balance: 75)"), out);
            assertTrue(out.contains("[to Bob] 2nd place! +25 OneCoins (Balance: 25)"), out);
            assertTrue(server.out("player Alice").contains("in minecraft:overworld at 1000.5 65.0 0.5"));
            assertTrue(server.out("as Bob /oneblock event join").contains("No event is currently active"));
        }
    }

    /** Job 26 rules: a late joiner is sent in at once, death respawns in the hunt, maps are taken, leave and disconnect restore. */
    @Test
    void lateJoinDeathMapsLeaveAndDisconnect(@TempDir Path dir) {
        // Only easy_items is set here; every other hunt setting keeps its default.
        try (TestServer server = start(dir, "\"easy_items\":2")) {
            server.run("join Carol");
            server.run("give Bob minecraft:apple 2");
            server.run("as Alice /oneblock event start scavenger");
            server.run("as Alice /oneblock event join");
            server.run("as Carol /oneblock event join");
            server.tick(100);

            // Bob joins after the hunt has begun, so he is sent in at once, welcomed, and has his
            // apples stashed.
            String out = server.out("as Bob /oneblock event join");
            assertTrue(out.contains("[to Bob] You've joined Scavenger Hunt! (3 players)"), out);
            assertTrue(out.contains("[to Bob] Welcome to the Scavenger Hunt!"), out);
            String bob = server.out("player Bob");
            assertTrue(bob.contains("in oneblock:scavenger at ") && !bob.contains("apple"), bob);

            // A death during the hunt respawns Alice inside the hunt dimension rather than at
            // home.
            server.run("kill Alice");
            server.tick(1);
            assertTrue(server.out("player Alice").contains("in oneblock:scavenger at "));

            // A filled map is taken away within the 40 ticks, with a warning.
            server.run("give Alice minecraft:filled_map");
            out = server.out("tick 40");
            assertTrue(out.contains("[to Alice] Locator maps are disabled during the Scavenger Hunt!"), out);
            assertFalse(server.out("player Alice").contains("filled_map"));

            // Leaving restores Bob to his home with his apples and clears his sidebar.
            out = server.out("as Bob /oneblock event leave");
            assertTrue(out.contains("[to Bob] You've left the Scavenger Hunt event."), out);
            bob = server.out("player Bob");
            assertTrue(bob.contains("in minecraft:overworld at 2000.5 65.0 0.5") && bob.contains("2 minecraft:apple"), bob);
            assertFalse(server.out("screen Bob").contains("sidebar:"));

            // Disconnecting and reconnecting restores Carol to her own home at 3000.5.
            server.run("leave Carol");
            server.run("join Carol");
            server.tick(1);
            assertTrue(server.out("player Carol").contains("in minecraft:overworld at 3000.5 65.0 0.5"));

            // Starting at 11 s, the 40 ticks (2 s) pass the 10-second mark, and the warning must
            // reach Alice exactly once.
            server.run("/oneblock event time 11s");
            out = server.out("tick 40");
            assertEquals(1, out.split("\\[to Alice\\] 10 seconds!", -1).length - 1, out);
            // A stop mid-hunt still prints the ranking, and Bob appears in it marked as having
            // left.
            out = server.out("/oneblock event stop");
            assertTrue(out.lines().anyMatch(l -> l.contains(" Bob \u2014 0/") && l.endsWith(" pts (left)")), out);
            assertTrue(server.out("player Alice").contains("slot 0: 3 minecraft:bread"));
        }
    }

    /** Job 26 rules: too few players cancel the hunt, and a stop during the announcement moves nobody. */
    @Test
    void huntThatNeverStartsMovesNobody(@TempDir Path dir) {
        // With min_players 2 and only Alice joined, the hunt is cancelled when the announcement
        // ends. Nobody is welcomed, and no event remains to join.
        try (TestServer server = start(dir, "\"min_players\":2")) {
            server.run("as Alice /oneblock event start scavenger");
            server.run("as Alice /oneblock event join");
            String out = server.out("tick 100");
            assertTrue(out.contains("[to Bob] Scavenger Hunt cancelled \u2014 not enough players! (need 2)"), out);
            assertFalse(out.contains("Welcome"), out);
            assertTrue(server.out("as Alice /oneblock event join").contains("No event is currently active"));

            server.run("as Alice /oneblock event start scavenger");
            server.run("as Alice /oneblock event join");
            // Stopping during the announcement, and ticking past when the hunt would have begun,
            // leaves Alice where she was, with her bread and no sidebar.
            assertTrue(server.out("/oneblock event stop").contains("Scavenger Hunt event stopped."));
            server.tick(100);
            String alice = server.out("player Alice");
            assertTrue(alice.contains("in minecraft:overworld at 1000.5 65.0 0.5") && alice.contains("3 minecraft:bread"), alice);
            assertFalse(server.out("screen Alice").contains("sidebar:"));
        }
    }
}
