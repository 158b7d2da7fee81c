package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a straight course, 11 blocks wide, along +Z from the origin. It records the start,
 * checkpoints, finish zone and its own bounds so the course can later be demolished.
 */
public class CourseGenerator {

    /**
     * With WIDTH 11, the centre column is ox + 5 and the 5-wide gate starts at ox + (11 - 5) / 2 =
     * ox + 3.
     */
    static final int WIDTH = 11;
    private static final int START_PLATFORM_DEPTH = 10;
    private static final int TRANSITION_DEPTH = 3;
    private static final int FINISH_PLATFORM_DEPTH = 5;
    private static final int GATE_Y_HEIGHT = 3;

    private final BlockPos origin;
    private final List<RaceSegment> segments;
    private final Random random;

    private BlockPos startPos;
    private BlockPos finishZoneMin;
    private BlockPos finishZoneMax;
    /**
     * Cleared at the start of each generate call, so it holds only the latest course's entries.
     */
    private final List<BlockPos> checkpoints = new ArrayList<>();
    private BlockPos boundsMin;
    private BlockPos boundsMax;

    /**
     * Immutable result of course generation, containing the key positions
     * needed by the race: start, checkpoints, and finish zone.
     */
    public record CourseData(
            BlockPos startPos,
            List<BlockPos> checkpoints,
            BlockPos finishZoneMin,
            BlockPos finishZoneMax) {
    }

    /**
     * Creates a new CourseGenerator.
     *
     * @param origin   The bottom corner of the course (min X, min Y, min Z)
     * @param segments The list of race segments to build the course from (in order)
     * @param random   Random instance passed to segment building
     */
    public CourseGenerator(BlockPos origin, List<RaceSegment> segments, Random random) {
        this.origin = origin;
        this.segments = segments;
        this.random = random;
    }

    /**
     * Generates the entire course structure in the world.
     *
     * <p>The course is built along the +Z axis starting from the origin:
     * <ol>
     *   <li>Start platform (10 blocks deep) with a barrier gate</li>
     *   <li>Each segment preceded by a 3-block transition</li>
     *   <li>A transition block after the last segment</li>
     *   <li>Finish zone (5 blocks deep) with gold block floor and sea lanterns</li>
     * </ol>
     *
     * @param world The server level to build in
     * @return {@link CourseData} containing start position, checkpoints, and finish zone bounds
     */
    public CourseData generate(ServerLevel world) {
        int ox = origin.getX();
        int oy = origin.getY();

        // Pre-fetch commonly used block states
        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState slab = Blocks.STONE_BRICK_SLAB.defaultBlockState();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState seaLantern = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState glass = Blocks.GLASS.defaultBlockState();
        BlockState glowstone = Blocks.GLOWSTONE.defaultBlockState();

        // === Build start platform ===
        checkpoints.clear();
        int currentZ = origin.getZ();
        fillRegion(world, ox, oy, currentZ, ox + WIDTH - 1, oy, currentZ + START_PLATFORM_DEPTH - 1, stone);

        // Place small glowstone decorations at edges of start platform
        setBlock(world, ox + 1, oy, currentZ + 1, glowstone);
        setBlock(world, ox + WIDTH - 2, oy, currentZ + 1, glowstone);

        // Barrier gate at the front of the start platform (connecting to first transition)
        int gateZ = currentZ + START_PLATFORM_DEPTH - 1;
        int gateStartX = ox + (WIDTH - 5) / 2;
        for (int x = gateStartX; x < gateStartX + 5; x++) {
            for (int y = oy + 1; y <= oy + GATE_Y_HEIGHT; y++) {
                setBlock(world, x, y, gateZ, barrier);
            }
        }

        // The start position doubles as checkpoint 0. With the origin at (0, 64, 0) it is (5, 65,
        // 5).
        startPos = new BlockPos(ox + WIDTH / 2, oy + 1, currentZ + START_PLATFORM_DEPTH / 2);
        checkpoints.add(startPos);
        currentZ += START_PLATFORM_DEPTH;

        // === Build segments with transition blocks ===
        for (RaceSegment segment : segments) {
            // Transition block before segment
            fillRegion(world, ox, oy, currentZ, ox + WIDTH - 1, oy, currentZ + TRANSITION_DEPTH - 1, slab);
            setBlock(world, ox + WIDTH / 2, oy, currentZ + 1, glowstone);
            // Each checkpoint sits one block above the glowstone in the middle row of its
            // transition. CheckpointTracker detects it within a 3-block radius.
            checkpoints.add(new BlockPos(ox + WIDTH / 2, oy + 1, currentZ + 1));
            currentZ += TRANSITION_DEPTH;

            // Build the segment
            BlockPos segOrigin = new BlockPos(ox, oy, currentZ);
            segment.build(world, segOrigin, random);
            // getLength must match the Z depth the segment really builds. Otherwise the next
            // transition overlaps the segment or leaves a gap.
            currentZ += segment.getLength();
        }

        // Final transition before finish
        fillRegion(world, ox, oy, currentZ, ox + WIDTH - 1, oy, currentZ + TRANSITION_DEPTH - 1, slab);
        // This final checkpoint has no glowstone marker. CheckpointTracker only tests the finish
        // zone after this index is reached.
        checkpoints.add(new BlockPos(ox + WIDTH / 2, oy + 1, currentZ + 1));
        currentZ += TRANSITION_DEPTH;

        // === Build finish zone ===
        fillRegion(world, ox, oy, currentZ, ox + WIDTH - 1, oy, currentZ + FINISH_PLATFORM_DEPTH - 1, gold);

        // Sea lanterns near the corners
        setBlock(world, ox + 1, oy, currentZ + 1, seaLantern);
        setBlock(world, ox + WIDTH - 2, oy, currentZ + 1, seaLantern);
        setBlock(world, ox + 1, oy, currentZ + FINISH_PLATFORM_DEPTH - 2, seaLantern);
        setBlock(world, ox + WIDTH - 2, oy, currentZ + FINISH_PLATFORM_DEPTH - 2, seaLantern);

        // With no segments, the course runs: start 0 to 9, transition 10 to 12, finish 13 to 17
        // (relative Z). Each segment adds 3 + its length before the finish.
        finishZoneMin = new BlockPos(ox, oy, currentZ);
        // The zone spans the gold floor up to oy + 3, so a player standing on the gold (at oy + 1)
        // is inside it.
        finishZoneMax = new BlockPos(ox + WIDTH - 1, oy + 3, currentZ + FINISH_PLATFORM_DEPTH - 1);
        currentZ += FINISH_PLATFORM_DEPTH;

        // === Glass walls ===
        int wallMinZ = origin.getZ();
        int wallMaxZ = currentZ - 1;

        for (int z = wallMinZ; z <= wallMaxZ; z++) {
            // The walls are 16 blocks tall and sit one block outside the floor on each side, at ox
            // - 1 and ox + 11.
            for (int y = oy; y <= oy + 15; y++) {
                setBlock(world, ox - 1, y, z, glass);
                setBlock(world, ox + WIDTH, y, z, glass);
            }
        }

        // Store course bounds for demolish(). They reach down to oy - 4, the floor of the slime
        // bounce pits.
        boundsMin = new BlockPos(ox - 1, oy - 4, origin.getZ());
        boundsMax = new BlockPos(ox + WIDTH, oy + 15, currentZ - 1);

        // The checkpoint list is passed on as an unmodifiable copy.
        return new CourseData(startPos, List.copyOf(checkpoints), finishZoneMin, finishZoneMax);
    }

    /**
     * Removes the start gate barrier blocks, allowing players to pass through.
     */
    public void removeStartGate(ServerLevel world) {
        int ox = origin.getX();
        int oy = origin.getY();
        int gateZ = origin.getZ() + START_PLATFORM_DEPTH - 1;
        int gateStartX = ox + (WIDTH - 5) / 2;

        for (int x = gateStartX; x < gateStartX + 5; x++) {
            for (int y = oy + 1; y <= oy + GATE_Y_HEIGHT; y++) {
                setBlock(world, x, y, gateZ, Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Removes all course structure blocks by iterating through the stored bounds
     * and setting non-air blocks to air.
     */
    public void demolish(ServerLevel world) {
        // Calling this before generate() does nothing.
        if (boundsMin == null || boundsMax == null) {
            return;
        }

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int y = boundsMin.getY(); y <= boundsMax.getY(); y++) {
            for (int z = boundsMin.getZ(); z <= boundsMax.getZ(); z++) {
                for (int x = boundsMin.getX(); x <= boundsMax.getX(); x++) {
                    pos.set(x, y, z);
                    // Blocks that are already air are skipped, so no update is sent for them.
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, air, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Sets a single block in the world using Block.UPDATE_CLIENTS
     * (sends the change to clients without neighbor updates).
     */
    private void setBlock(ServerLevel world, int x, int y, int z, BlockState state) {
        world.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /**
     * Fills a 3D region of blocks with the given state. Coordinates are inclusive
     * bounds. Uses Block.UPDATE_CLIENTS, so no neighbor updates are triggered.
     *
     * @param world the server level
     * @param x1    minimum X (inclusive)
     * @param y1    minimum Y (inclusive)
     * @param z1    minimum Z (inclusive)
     * @param x2    maximum X (inclusive)
     * @param y2    maximum Y (inclusive)
     * @param z2    maximum Z (inclusive)
     * @param state the block state to fill with
     */
    private void fillRegion(ServerLevel world, int x1, int y1, int z1,
                            int x2, int y2, int z2, BlockState state) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = y1; y <= y2; y++) {
            for (int z = z1; z <= z2; z++) {
                for (int x = x1; x <= x2; x++) {
                    pos.set(x, y, z);
                    world.setBlock(pos, state, Block.UPDATE_CLIENTS);
                }
            }
        }
    }
}
