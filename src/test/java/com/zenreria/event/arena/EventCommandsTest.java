/*
 * Drives the /oneblock event subcommands on a TestServer and checks the replies: lines tagged "[to
 * Name]" are messages to that player, while a bare "/oneblock ..." runs from the console and
 * returns the console's reply as the whole output. "as Name" runs a command with that player as
 * source, which start and auto need to act. One test follows a normal run of a block hunt, one
 * walks through each refusal and bad time, and one covers auto-scheduling, which uses the shared
 * EventManager and so switches it off again in a finally block. The start helper is also used by
 * the block hunt tests.
 */
package com.zenreria.event.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 24: /oneblock event join, leave, info, start, forcestart, stop, time and auto. */
class EventCommandsTest {

    /** A OneBlock server whose config/oneblock.json holds the given "events" section. */
    static TestServer start(Path dir, String events) {
        // Wraps the caller's object of per-event settings, keyed by event name, plus options such
        // as auto_schedule_interval_minutes: {"block_hunt": {...}} becomes {"events":
        // {"block_hunt": {...}}}.
        return TestServer.start(dir, "{\"events\": " + events + "}");
    }

    /** Job 24: an operator starts a block hunt, a player joins and reads info, the operator force-starts, sets the time and stops it. */
    @Test
    void operatorRunsAnEventThatPlayersJoin(@TempDir Path dir) {
        // Only the countdown is shortened, so the announcement runs the 30 seconds the messages
        // report.
        try (TestServer server = start(dir, "{\"block_hunt\": {\"countdown_seconds\": 1}}")) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("op Alice");
            String out = server.out("as Alice /oneblock event start");
            assertTrue(out.contains("[to Bob] Block Hunt starting in 30 seconds!"), out);
            assertTrue(out.contains("[to Alice] Block Hunt event starting! Announcement phase begun."), out);
            out = server.out("as Bob /oneblock event join");
            assertTrue(out.contains("[to Bob] You've joined Block Hunt! (1 players)"), out);
            out = server.out("as Bob /oneblock event info");
            assertTrue(out.contains("[to Bob] Block Hunt: Starting soon (1 joined, 30s until start)"), out);

            // forcestart cuts the announcement short: GET READY at once, GO 20 ticks later, and
            // the round starts with 2m 0s.
            out = server.out("as Alice /oneblock event forcestart");
            assertTrue(out.contains("[to Bob] GET READY!"), out);
            assertTrue(out.contains("[to Alice] Block Hunt force-started!"), out);
            assertTrue(server.out("tick 20").contains("[to Bob] GO! Find the hidden targets!"));
            out = server.out("as Bob /oneblock event info");
            assertTrue(out.contains("[to Bob] Block Hunt: In progress! 1 players, 2m 0s remaining"), out);

            // The new time replaces what was left; a single tick later info already shows 5m 29s.
            out = server.out("as Alice /oneblock event time 5m30s");
            assertTrue(out.contains("[to Alice] Block Hunt time set to 5m 30s."), out);
            server.tick(1);
            assertTrue(server.out("as Bob /oneblock event info").contains("1 players, 5m 29s remaining"));

            // Stopping a running round still posts the results; one tick later no event remains.
            out = server.out("as Alice /oneblock event stop");
            assertTrue(out.contains("[to Bob] === BLOCK HUNT RESULTS ==="), out);
            assertTrue(out.contains("[to Alice] Block Hunt event stopped."), out);
            server.tick(1);
            out = server.out("as Bob /oneblock event info");
            assertTrue(out.contains("[to Bob] No event is currently active. Ask an admin to start one!"), out);
        }
    }

    /** Job 24's refusals: nothing running, start from the console, a second start, double join, too few players, joins after the announcement, bad times. */
    @Test
    void refusalsAndBadInput(@TempDir Path dir) {
        // min_players 2 makes a lone joiner too few, which the forcestart refusal needs; the first
        // checks run with nothing started.
        try (TestServer server = start(dir, "{\"mining_challenge\": {\"min_players\": 2, \"countdown_seconds\": 1}}")) {
            for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
                server.run("join " + name);
            }
            server.run("op Alice");
            assertTrue(server.out("as Bob /oneblock event join")
                    .contains("[to Bob] No event is currently active. Ask an admin to start one!"));
            assertTrue(server.out("as Bob /oneblock event leave").contains("[to Bob] You're not in an event."));
            assertEquals("No event is currently running.", server.out("/oneblock event forcestart"));
            assertEquals("No event is currently running.", server.out("/oneblock event stop"));
            assertEquals("No active event to adjust time on.", server.out("/oneblock event time 1m"));
            // start needs a player source: from the console it does nothing at all.
            assertEquals("", server.out("/oneblock event start mining"));
            assertTrue(server.out("as Bob /oneblock event info").contains("No event is currently active."));

            // While the challenge is still in its announcement, time is refused just as when
            // nothing runs.
            server.run("as Alice /oneblock event start mining");
            String out = server.out("as Alice /oneblock event start");
            assertTrue(out.contains("[to Alice] A Mining Challenge event is already in progress!"), out);
            server.run("as Bob /oneblock event join");
            assertTrue(server.out("as Bob /oneblock event join").contains("[to Bob] You've already joined this event!"));
            out = server.out("/oneblock event forcestart");
            assertTrue(out.contains("Cannot force-start \u2014 not enough players"), out);
            assertEquals("No active event to adjust time on.", server.out("/oneblock event time 1m"));
            // Refused forms: units in the wrong order, a unit with no number, an unknown unit and
            // a negative value.
            for (String bad : new String[] {"30s5m", "m", "1h", "-5s"}) {
                assertEquals("Invalid time format. Use e.g. 10m, 30s, 5m30s", server.out("/oneblock event time " + bad), bad);
            }

            // Carol makes two joiners, enough for forcestart; during the countdown a second
            // forcestart and a late join are both refused.
            server.run("as Carol /oneblock event join");
            assertTrue(server.out("/oneblock event forcestart").contains("Mining Challenge force-started!"));
            assertTrue(server.out("/oneblock event forcestart").contains("Cannot force-start"));
            assertTrue(server.out("as Dave /oneblock event join")
                    .contains("[to Dave] The Mining Challenge is already in progress! Wait for the next one."));
            // After the countdown forcestart reports the challenge as already active, and a second
            // leave finds Bob in no event.
            server.tick(20);
            assertEquals("Mining Challenge is already active!", server.out("/oneblock event forcestart"));
            assertTrue(server.out("as Dave /oneblock event join").contains("already in progress!"));
            assertTrue(server.out("as Bob /oneblock event leave").contains("[to Bob] You've left the Mining Challenge event."));
            assertTrue(server.out("as Bob /oneblock event leave").contains("[to Bob] You're not in an event."));
            server.run("/oneblock event stop");
        }
    }

    /** Job 24: auto starts a block hunt after the configured interval; one nobody joins is cancelled at the end of its announcement. */
    @Test
    void autoSchedulesABlockHunt(@TempDir Path dir) {
        // Taken outside the try so the finally block can still reach the manager after the server
        // has closed.
        EventManager manager = EventManager.getInstance();
        try (TestServer server = start(dir,
                "{\"auto_schedule_interval_minutes\": 1, \"block_hunt\": {\"announce_seconds\": 5}}")) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("op Alice");
            // From the console auto changes nothing and gives no reply.
            assertEquals("", server.out("/oneblock event auto"));
            assertTrue(server.out("as Bob /oneblock event info").contains("No event is currently active."));

            // With a 1-minute interval the hunt begins on tick 1200 and not before; nobody joins
            // its 5 s announcement, so after 100 ticks it is cancelled, and info then shows a new
            // interval counting down.
            assertTrue(server.out("as Alice /oneblock event auto").contains("[to Alice] Event auto-scheduling enabled."));
            String out = server.out("as Bob /oneblock event info");
            assertTrue(out.contains("[to Bob] Next event in 1m 0s. Use /oneblock event join when it starts!"), out);
            assertFalse(server.out("tick 1199").contains("Block Hunt starting"));
            assertTrue(server.out("tick 1").contains("[to Bob] Block Hunt starting in 5 seconds!"));
            out = server.out("tick 100");
            assertTrue(out.contains("[to Bob] Block Hunt cancelled \u2014 not enough players! (need 1)"), out);
            out = server.out("as Bob /oneblock event info");
            assertTrue(out.contains("Next event in 0m 59s."), out);

            // A second auto turns scheduling off, so info falls back to no event.
            assertTrue(server.out("as Alice /oneblock event auto").contains("[to Alice] Event auto-scheduling disabled."));
            assertTrue(server.out("as Bob /oneblock event info").contains("No event is currently active."));
        } finally {
            // The manager is one per JVM and keeps auto-scheduling across server starts: leave it off.
            manager.stopEvent();
            // toggleAutoSchedule flips the setting, so it is called only while info still shows a
            // next event; an unconditional call would turn scheduling back on after the test had
            // turned it off.
            if (manager.getInfo().startsWith("Next event")) {
                manager.toggleAutoSchedule();
            }
        }
    }
}
