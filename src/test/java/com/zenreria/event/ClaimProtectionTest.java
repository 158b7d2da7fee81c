package com.zenreria.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenreria.TestServer;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 6, job 17: claims (radius 100 around each one-block: Alice's at 1000 64 0, Bob's at 2000 64 0)
 * and the hub (radius 50 around 0 100 -5000). A use clicks the top face, so it places one block up.
 */
class ClaimProtectionTest {

    private static final String REFUSED_CLAIM_BREAK = "You can't break blocks in another player's claim!";
    private static final String REFUSED_CLAIM_USE = "You can't place blocks in another player's claim!";

    /** Job 17: in another's claim and in the hub, breaking and using are refused; in one's own, allowed. */
    @Test
    void claimsAndHubProtected(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("give Alice minecraft:dirt 4");
            server.run("give Bob minecraft:dirt 4");

            assertTrue(server.out("use Alice 1001 63 0").contains("Alice placed minecraft:dirt at 1001 64 0"));
            assertTrue(server.out("break Alice 1001 64 0").contains("Alice broke minecraft:dirt"));
            server.run("use Alice 1001 63 0");

            String out = server.out("break Bob 1001 64 0");
            assertTrue(out.contains("[to Bob] " + REFUSED_CLAIM_BREAK), out);
            assertEquals("minecraft:dirt", server.out("block 1001 64 0"));
            out = server.out("use Bob 1001 64 0");
            assertTrue(out.contains("[to Bob] " + REFUSED_CLAIM_USE), out);
            assertEquals("minecraft:air", server.out("block 1001 65 0"));

            out = server.out("break Alice 5 100 -5000");
            assertTrue(out.contains("[to Alice] You can't break blocks in the hub!"), out);
            assertFalse(server.out("block 5 100 -5000").contains("air"));
            out = server.out("use Alice 5 100 -5000");
            assertTrue(out.contains("[to Alice] You can't place blocks in the hub!"), out);
            assertEquals("minecraft:air", server.out("block 5 101 -5000"));
        }
    }

    /** Job 17 rules: a claim reaches exactly its radius; beyond it the land is open to anyone. */
    @Test
    void claimEdgeAndUnclaimedLand(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("join Bob");
            server.run("give Bob minecraft:dirt 4");
            assertTrue(server.out("use Bob 1100 63 -100").contains(REFUSED_CLAIM_USE));
            assertTrue(server.out("use Bob 1101 63 0").contains("Bob placed minecraft:dirt at 1101 64 0"));
            assertTrue(server.out("break Alice 1101 64 0").contains("Alice broke minecraft:dirt"));

            // A use from outside on the edge block's outward face acts on that block: Alice's chest stays shut.
            BlockPos chest = new BlockPos(1000, 64, -100);
            server.server.overworld().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
            BlockHitResult northFace = new BlockHitResult(new Vec3(1000.5, 64.5, -100), Direction.NORTH, chest, false);
            assertEquals(InteractionResult.FAIL, UseBlockCallback.EVENT.invoker()
                .interact(server.player("Bob"), server.server.overworld(), InteractionHand.MAIN_HAND, northFace));

            // Every use in another's claim is refused, not only placing: here with an empty hand.
            server.run("hold Bob 1");
            assertTrue(server.out("use Bob 1000 64 0").contains(REFUSED_CLAIM_USE));
        }
    }

    /**
     * Job 17 rules for the hub: it reaches exactly its radius, a use without a block item passes,
     * and creative players may break and place there.
     */
    @Test
    void hubEdgeEmptyHandAndCreative(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Alice");
            server.run("give Alice minecraft:dirt 4");
            assertTrue(server.out("use Alice 50 100 -4950").contains("You can't place blocks in the hub!"));
            assertTrue(server.out("use Alice 51 100 -5000").contains("Alice placed minecraft:dirt at 51 101 -5000"));

            server.run("hold Alice 1");
            String out = server.out("use Alice 5 100 -5000");
            assertTrue(out.contains("nothing happened"), out);
            assertFalse(out.contains("[to Alice]"), out);

            server.run("hold Alice 0");
            server.player("Alice").setGameMode(GameType.CREATIVE);
            assertTrue(server.out("use Alice 5 100 -5000").contains("Alice placed minecraft:dirt at 5 101 -5000"));
            assertTrue(server.out("break Alice 5 101 -5000").contains("Alice broke minecraft:dirt"));
        }
    }
}
