package com.zenreria.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, job 12: the hub's shop villagers and /oneblock buy. */
class ShopTest {

    /** The id of the entity named {@code name} within 22 blocks of the hub's centre (0 100 -5000). */
    private static String entityId(TestServer server, String name) {
        for (String line : server.run("entities 0 100 -5000 22")) {
            if (line.endsWith("\"" + name + "\"")) {
                return line.substring(0, line.indexOf(' '));
            }
        }
        throw new AssertionError("no " + name + " at the hub");
    }

    /** Job 12: right-clicking a shop villager shows its menu with a clickable [Buy] per item. */
    @Test
    void villagerShowsMenu(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.tick(20);
            server.run("as Alice /oneblock hub");
            String out = server.out("interact Alice " + entityId(server, "Farm Shop"));
            assertTrue(out.contains("[to Alice] === Farm Shop ==="), out);
            assertTrue(out.contains("[Buy] <click: /oneblock buy farm 0> Wheat Seeds — 5 OneCoins"), out);
            assertTrue(out.contains("[Buy] <click: /oneblock buy farm 7> Oak Sapling — 15 OneCoins"), out);
            assertTrue(out.contains(": FAIL"), "the vanilla trade screen stays shut: " + out);
        }
    }

    /**
     * Job 12: a buy takes the price and gives the stack (a balance equal to the price is enough),
     * and an unknown shop, a bad index and too few OneCoins are refused without a charge.
     */
    @Test
    void buySucceedsAndRefuses(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            String out = server.out("as Alice /oneblock buy farm 0");
            assertTrue(out.contains("[to Alice] Not enough OneCoins! You need 5 OneCoins but have 0."), out);
            server.run("break Alice 1000 64 0", 50);
            assertTrue(server.out("as Alice /oneblock buy nope 0").contains("[to Alice] Unknown shop."));
            assertTrue(server.out("as Alice /oneblock buy farm 8").contains("[to Alice] Invalid item."));
            assertTrue(server.out("as Alice /oneblock buy magic 2").contains("You need 100 OneCoins but have 25."));

            out = server.out("as Alice /oneblock buy food 1");
            assertTrue(out.contains("[to Alice] Purchased Steak for 25 OneCoins!"), out);
            assertTrue(server.out("player Alice").contains("8 minecraft:cooked_beef"));
            assertTrue(server.out("as Alice /oneblock balance").contains("Balance: 0 OneCoins"));
            assertFalse(server.out("player Alice").contains("golden_apple"));
        }
    }

    /** Job 12 rule: a purchase marks the balance for saving, so a restart keeps the charge. */
    @Test
    void purchaseIsSaved(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("break Alice 1000 64 0", 50);
            server.run("leave Alice");
            server.restart();
            server.run("join Alice");
            assertTrue(server.out("as Alice /oneblock buy farm 0").contains("Purchased Wheat Seeds"));
            server.run("leave Alice");
            server.restart();
            server.run("join Alice");
            assertTrue(server.out("as Alice /oneblock balance").contains("Balance: 20 OneCoins"));
        }
    }
}
