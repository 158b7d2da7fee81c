package com.zenreria.hub;

import com.zenreria.OneBlockMod;
import com.zenreria.config.OneBlockConfig;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Generates a single central hub island.
 * Features a terraced island shape with paths, market stalls, trees, and a fountain.
 */
public class HubGenerator {

    /**
     * The shape grid is 2·RADIUS + 1 = 45 wide. The literal 42 in builtStallIndices and the block
     * distances of the dist bands follow from this value.
     */
    private static final int RADIUS = 22;
    public static final int SURFACE_Y = 100;
    private static final int ISLAND_DEPTH = 8;
    /**
     * Shared by every build and never reseeded, so the layout depends on the exact order and
     * number of draws across placeSurface, placeSmallTree, placeStalactites and getRandomFlower. A
     * second generate in the same process continues the sequence instead of repeating the first
     * build.
     */
    private static final Random RANDOM = new Random(42L); // Fixed seed for consistent generation

    // Market stalls sit at fixed points on a ring around the hub center.
    public static final double STALL_RADIUS = 14.0;
    /**
     * Sets the 60° step between stalls. getStallRoof's colours repeat every six.
     */
    public static final int STALL_COUNT = 6;
    private static final double STALL_ANGLE_OFFSET = Math.PI / 12.0; // 15°
    /** Extra blocks around the island (and below its deepest point) that demolish/cleanup cover. */
    private static final int DEMOLISH_MARGIN = 4;
    /** Height above the surface that demolish/cleanup cover. */
    private static final int DEMOLISH_HEIGHT_ABOVE = 24;

    /**
     * World position of market stall {@code index} (0..{@link #STALL_COUNT} - 1)
     * for a hub centered at {@code hubCenter}. Pure geometry — no world access.
     */
    public static BlockPos stallCenter(BlockPos hubCenter, int index) {
        // Index 0 lands at 15°: 14·cos 15° ≈ 13.52 and 14·sin 15° ≈ 3.62 round to (+14, +4). The
        // rest step by 60° to (+4, +14), (−10, +10), (−14, −4), (−4, −14) and (+10, −10). The
        // offset keeps every stall off the cardinal paths, which cover |rel| ≤ 2.
        double angle = (Math.PI * 2.0 * index) / STALL_COUNT + STALL_ANGLE_OFFSET;
        int sx = hubCenter.getX() + (int) Math.round(STALL_RADIUS * Math.cos(angle));
        int sz = hubCenter.getZ() + (int) Math.round(STALL_RADIUS * Math.sin(angle));
        return new BlockPos(sx, SURFACE_Y, sz);
    }

    /** Indices of the market stalls that actually get placed on the island:
     * the stall must lie inside the shape grid with a margin for its platform,
     * stand on solid island ground and stay off the paths. */
    public static List<Integer> builtStallIndices(BlockPos hubCenter) {
        // generateIslandShape draws nothing from RANDOM, so rebuilding the grid here gives the
        // same values generate uses and leaves the random sequence untouched.
        double[][] shape = generateIslandShape();
        List<Integer> built = new ArrayList<>();
        for (int i = 0; i < STALL_COUNT; i++) {
            BlockPos stall = stallCenter(hubCenter, i);
            int relX = stall.getX() - hubCenter.getX();
            int relZ = stall.getZ() - hubCenter.getZ();
            int localX = relX + RADIUS;
            int localZ = relZ + RADIUS;
            // The grid spans local 0..44. The limits 3 and 42 leave room for the ±2 stall platform
            // plus one block on each side, and they are tied to RADIUS = 22. The 0.15 threshold is
            // stricter than the 0.05 that decides whether island ground exists at all.
            if (localX >= 3 && localX < 42 && localZ >= 3 && localZ < 42
                    && shape[localZ][localX] > 0.15
                    && !isOnPath(relX, relZ)) {
                built.add(i);
            }
        }
        return built;
    }

    /**
     * Finds an existing player island whose claim overlaps the hub's protected
     * area around {@code center} (hub protection radius plus island radius on
     * one side, the island claim on the other, checked per axis). Returns that
     * island's anchor, or {@code null} when the area is clear.
     */
    public static BlockPos findConflictingIsland(ServerLevel world, BlockPos center) {
        int hubReach = OneBlockConfig.get().hub.protectionRadius + RADIUS;
        int claim = OneBlockState.claimRadius();
        OneBlockState state = OneBlockState.get(world);
        for (PlayerOneBlockData data : state.getAllPlayers().values()) {
            BlockPos island = data.getOneBlockPos();
            // The test is per axis, so the protected area is a square, not a circle, and touching
            // edges count as overlap. For example, with a protection radius of 10 and a claim
            // radius of 50, any island within 82 blocks of center on both X and Z conflicts.
            boolean overlapsX = Math.abs(island.getX() - center.getX()) <= hubReach + claim;
            boolean overlapsZ = Math.abs(island.getZ() - center.getZ()) <= hubReach + claim;
            // The first match in the map's iteration order is returned. With no players the loop
            // does nothing and null comes back.
            if (overlapsX && overlapsZ) return island;
        }
        return null;
    }

    /**
     * Loads the chunks around the hub so block writes never land in an
     * unloaded chunk.
     */
    public static void loadArea(ServerLevel world, BlockPos center) {
        int chunkReach = 2;
        // The shift floors, so negative coordinates map to the right chunk (−1 >> 4 = −1). Two
        // chunks each way leave at least 32 blocks on every side of center, wherever it falls in
        // its chunk. That covers the 26-block reach of demolish and clearLooseItems.
        int centerChunkX = center.getX() >> 4;
        int centerChunkZ = center.getZ() >> 4;
        for (int dx = -chunkReach; dx <= chunkReach; dx++) {
            for (int dz = -chunkReach; dz <= chunkReach; dz++) {
                // The returned chunk is not used; the call is made only to bring the chunk in.
                world.getChunk(centerChunkX + dx, centerChunkZ + dz);
            }
        }
    }

    /**
     * Removes loose item entities floating around the hub and logs how many
     * of each item type were discarded.
     */
    public static void clearLooseItems(ServerLevel world, BlockPos center) {
        // Same box as demolish: ±26 blocks horizontally and Y 87 to 124 with the current
        // constants.
        int reach = RADIUS + DEMOLISH_MARGIN;
        AABB box = new AABB(
                center.getX() - reach, SURFACE_Y - ISLAND_DEPTH - DEMOLISH_MARGIN - 1, center.getZ() - reach,
                center.getX() + reach, SURFACE_Y + DEMOLISH_HEIGHT_ABOVE, center.getZ() + reach);
        List<ItemEntity> items = world.getEntitiesOfClass(ItemEntity.class, box);
        if (items.isEmpty()) return;

        // TreeMap keeps the log sorted by item name. Values sum stack counts, so the totals can
        // exceed items.size(), which counts entities.
        Map<String, Integer> byType = new TreeMap<>();
        for (ItemEntity item : items) {
            String name = item.getItem().getItem().toString();
            byType.merge(name, item.getItem().getCount(), Integer::sum);
            item.discard();
        }
        OneBlockMod.LOGGER.info("Removed {} loose item stacks around the hub at {}: {}",
                items.size(), center, byType);
    }

    /**
     * Removes every block within the hub's bounding box so a new hub can be
     * generated at a moved position.
     *
     * <p>Safety: if any player island's claim overlaps the bounding box, the
     * hub is NOT demolished and a warning is logged.
     *
     * @return true if the area was cleared and may be regenerated; false if a
     *         player island blocks the relocation
     */
    public static boolean demolish(ServerLevel world, BlockPos center) {
        final int reach = RADIUS + DEMOLISH_MARGIN;
        // With the current constants the box is ±26 around center and Y 87..124, so 53 × 53 × 38 =
        // 106,742 positions are read. The centre cells are 9 deep, one past ISLAND_DEPTH, so a
        // 5-block stalactite under them ends at Y 87.
        final int minY  = SURFACE_Y - ISLAND_DEPTH - DEMOLISH_MARGIN - 1;
        final int maxY  = SURFACE_Y + DEMOLISH_HEIGHT_ABOVE;

        // The whole player list is checked before any block changes, so a false return leaves the
        // world untouched. This check uses the fixed reach, not the configured protection radius
        // that findConflictingIsland adds.
        OneBlockState state = OneBlockState.get(world);
        for (PlayerOneBlockData data : state.getAllPlayers().values()) {
            BlockPos island = data.getOneBlockPos();
            int claim = OneBlockState.claimRadius();
            boolean overlapsX = Math.abs(island.getX() - center.getX()) <= reach + claim;
            boolean overlapsZ = Math.abs(island.getZ() - center.getZ()) <= reach + claim;
            if (overlapsX && overlapsZ) {
                OneBlockMod.LOGGER.warn(
                        "Not clearing the old hub at {} \u2014 it overlaps a player claim at {}. "
                        + "Remove it by hand once the island is clear.", center, island);
                return false;
            }
        }

        int cleared = 0;
        for (int x = -reach; x <= reach; x++) {
            for (int z = -reach; z <= reach; z++) {
                // Top-down, so within each column a block is removed before the block it rests on.
                // Every non-air block in the box is cleared, whoever placed it, and only those
                // positions are written and counted.
                for (int y = maxY; y >= minY; y--) {
                    BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    if (!world.getBlockState(pos).isAir()) {
                        // UPDATE_CLIENTS notifies clients but skips neighbor updates.
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        cleared++;
                    }
                }
            }
        }
        OneBlockMod.LOGGER.info("Cleared old hub at {} ({} blocks)", center, cleared);
        return true;
    }

    /**
     * Builds the central hub at the given position.
     */
    public static void generate(ServerLevel world, BlockPos center) {
        // Step order matters. The terrace overwrites the body's top layer. The surface pass puts
        // plateau decorations two blocks up, assuming the terrace already raised that ground. The
        // fountain, stalls, arches and portal overwrite whatever lies in their footprint. Tree
        // leaves below the top only fill air. clearLooseItems runs last to catch drops from the
        // build.
        OneBlockMod.LOGGER.info("Generating central hub at {}", center);
        
        // Create the irregular island base shape
        double[][] shape = generateIslandShape();
        
        // Build the island body (terraced)
        placeIslandBody(world, center, shape);
        
        // Add terraced top levels
        placeTerracedTerrain(world, center, shape);
        
        // Place surface details (paths, grass, decorations)
        placeSurface(world, center, shape);
        
        // Add path lighting
        placePathLighting(world, center, shape);
        
        // Place central fountain
        placeFountain(world, center);
        
        // Place ornamental trees
        placeTrees(world, center, shape);
        
        // Add some stalactites under the island
        placeStalactites(world, center, shape);
        
        // Place decorative market stalls
        placeMarketStalls(world, center, shape);
        
        // Place stone arches at key entrances
        placeEntranceArches(world, center, shape);

        // Place return portal
        placeReturnPortal(world, center);

        // Drops left lying around must not litter the fresh build.
        clearLooseItems(world, center);

        OneBlockMod.LOGGER.info("Central hub generation complete");
    }

    /**
     * Builds the island shape grid: a radial falloff from the center with a
     * few angular sine waves for an irregular rim. Values are clamped at 0.
     */
    private static double[][] generateIslandShape() {
        // 45 × 45, indexed [z][x], with the hub center at [22][22].
        int diameter = RADIUS * 2 + 1;
        double[][] shape = new double[diameter][diameter];

        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                double dx = (double)(x - RADIUS) / RADIUS;
                double dz = (double)(z - RADIUS) / RADIUS;
                double dist = Math.sqrt(dx * dx + dz * dz);

                // At the center atan2(0, 0) is 0 and the waves add about 0.096 + 0.030 + 0.044 −
                // 0.033, giving ≈ 1.14, so values can exceed 1. The four waves together stay
                // within ±0.26, so cells with dist ≥ 1.26 (the grid corners) always end up 0.
                double value = 1.0 - dist;
                double angle = Math.atan2(dz, dx);
                value += 0.1 * Math.sin(angle * 5.0 + 1.3);
                value += 0.07 * Math.sin(angle * 8.0 + 2.7);
                value += 0.05 * Math.cos(angle * 3.0 + 0.5);
                value += 0.04 * Math.sin(angle * 13.0 + 4.1);

                shape[z][x] = Math.max(0.0, value);
            }
        }
        return shape;
    }

    /**
     * Places the main island body; its depth follows the shape grid.
     */
    private static void placeIslandBody(ServerLevel world, BlockPos center, double[][] shape) {
        int diameter = RADIUS * 2 + 1;

        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                if (shape[z][x] <= 0.05) continue;

                int wx = center.getX() + x - RADIUS;
                int wz = center.getZ() + z - RADIUS;
                // At the center depth is (int)(1.14 × 8) = 9: grass at Y 100, dirt at 99–98, stone
                // at 97–95 and deepslate at 94–92. A cell with value 0.06 still gets depth 1,
                // which means grass only. The lowest body block is SURFACE_Y − depth + 1.
                int depth = Math.max(1, (int)(shape[z][x] * ISLAND_DEPTH));

                world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y, wz), Blocks.GRASS_BLOCK.defaultBlockState());

                for (int dy = 1; dy < depth && dy < 3; dy++) {
                    world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y - dy, wz), Blocks.DIRT.defaultBlockState());
                }
                for (int dy = 3; dy < depth && dy < 6; dy++) {
                    world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y - dy, wz), Blocks.STONE.defaultBlockState());
                }
                for (int dy = 6; dy < depth; dy++) {
                    world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y - dy, wz), Blocks.DEEPSLATE.defaultBlockState());
                }
            }
        }
    }

    /**
     * Adds terraced upper levels for visual interest.
     */
    private static void placeTerracedTerrain(ServerLevel world, BlockPos center, double[][] shape) {
        int diameter = RADIUS * 2 + 1;

        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                if (shape[z][x] <= 0.05) continue;

                double dx = (double)(x - RADIUS) / RADIUS;
                double dz = (double)(z - RADIUS) / RADIUS;
                double dist = Math.sqrt(dx * dx + dz * dz);

                int wx = center.getX() + x - RADIUS;
                int wz = center.getZ() + z - RADIUS;
                int relX = x - RADIUS;
                int relZ = z - RADIUS;

                // Path cells are skipped, so paths cut through the plateau at ground level.
                if (isOnPath(relX, relZ)) continue;
                // Small raised plateau in center
                if (dist < 0.35) {
                    // The plateau is dist < 0.35, about 7.7 blocks. Here the surface moves up one:
                    // grass at SURFACE_Y + 1 and dirt replacing the grass below.
                    world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y + 1, wz), Blocks.GRASS_BLOCK.defaultBlockState());
                    world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y, wz), Blocks.DIRT.defaultBlockState());

                    // Stone brick edge for plateau
                    boolean isPlateauEdge = false;
                    int[][] neighbors = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
                    for (int[] n : neighbors) {
                        int nx = x + n[0], nz = z + n[1];
                        if (nx < 0 || nx >= diameter || nz < 0 || nz >= diameter) continue;
                        double ndx = (double)(nx - RADIUS) / RADIUS;
                        double ndz = (double)(nz - RADIUS) / RADIUS;
                        double nDist = Math.sqrt(ndx * ndx + ndz * ndz);
                        // A plateau cell becomes a stone-brick rim when any 4-neighbour leaves the
                        // plateau or is a path cell. Neighbours outside the grid are ignored.
                        if (nDist >= 0.35 || isOnPath(nx - RADIUS, nz - RADIUS)) {
                            isPlateauEdge = true;
                            break;
                        }
                    }
                    if (isPlateauEdge) {
                        world.setBlockAndUpdate(new BlockPos(wx, SURFACE_Y + 1, wz), Blocks.STONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Places grass, paths, and flower decorations on the surface.
     */
    private static void placeSurface(ServerLevel world, BlockPos center, double[][] shape) {
        int diameter = RADIUS * 2 + 1;
        
        // Collect edge positions to add walls
        List<BlockPos> edgePositions = new ArrayList<>();
        
        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                if (shape[z][x] <= 0.05) continue;

                int wx = center.getX() + x - RADIUS;
                int wz = center.getZ() + z - RADIUS;
                int relX = x - RADIUS;
                int relZ = z - RADIUS;
                
                double dx = (double)(x - RADIUS) / RADIUS;
                double dz = (double)(z - RADIUS) / RADIUS;
                double dist = Math.sqrt(dx * dx + dz * dz);
                
                BlockPos surfacePos = new BlockPos(wx, SURFACE_Y, wz);
                
                boolean isEdge = isEdgeBlock(shape, x, z);
                
                // Edge cells take priority over paths, so where a path reaches the rim it ends in
                // brick and wall. Edges are only collected here and built after the loop.
                if (isEdge) {
                    // Collect edge blocks for wall placement later
                    edgePositions.add(surfacePos);
                } else if (isOnPath(relX, relZ)) {
                    // Path blocks
                    if (isPathBorder(relX, relZ)) {
                        world.setBlockAndUpdate(surfacePos, Blocks.STONE_BRICK_SLAB.defaultBlockState());
                    } else {
                        world.setBlockAndUpdate(surfacePos, Blocks.DIRT_PATH.defaultBlockState());
                    }
                } else {
                    // Decorations - flowers and bushes
                    boolean onPlateau = dist < 0.35;
                    // Plateau cells stand one block higher after placeTerracedTerrain, so their
                    // decorations go two above SURFACE_Y.
                    BlockPos decoPos = onPlateau ? surfacePos.above(2) : surfacePos.above();
                    
                    // This band is about 3.3 to 12.1 blocks from center. nextInt(3) is drawn only
                    // for non-plateau cells beside a path; otherwise nextInt(5) is drawn. The
                    // lantern roll below draws only in its 0.55–0.85 band, about 12.1 to 18.7
                    // blocks.
                    if (dist > 0.15 && dist < 0.55) {
                        // More likely to place leaves near paths
                        if (isAdjacentToPath(relX, relZ) && !onPlateau && RANDOM.nextInt(3) != 0) {
                            world.setBlockAndUpdate(surfacePos.above(), Blocks.OAK_LEAVES.defaultBlockState());
                        } else if (RANDOM.nextInt(5) == 0) {
                            world.setBlockAndUpdate(decoPos, getRandomFlower());
                        }
                    }
                    // Occasional lantern
                    if (dist > 0.55 && dist < 0.85 && RANDOM.nextInt(35) == 0) {
                        world.setBlockAndUpdate(surfacePos.above(), Blocks.LANTERN.defaultBlockState());
                    }
                }
            }
        }
        
        // Place edge walls
        for (BlockPos edgePos : edgePositions) {
            world.setBlockAndUpdate(edgePos, Blocks.STONE_BRICKS.defaultBlockState());
            // Short wall
            world.setBlockAndUpdate(edgePos.above(), Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
    }

    /**
     * Places lanterns along paths at regular intervals.
     */
    private static void placePathLighting(ServerLevel world, BlockPos center, double[][] shape) {
        int diameter = RADIUS * 2 + 1;

        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                if (shape[z][x] <= 0.05) continue;

                int relX = x - RADIUS;
                int relZ = z - RADIUS;

                // Posts fall where the along-path coordinate is ±5, ±10, ±15 or ±20 (the > 4 test
                // skips the plaza). The relZ == 2 / relX == 2 test keeps only the positive-side
                // border: the +Z side of the east–west path and the +X side of the north–south
                // path. For example, (10, 2) gets a post and (10, −2) does not.
                if (isPathBorder(relX, relZ)) {
                    // Light posts every 5 blocks
                    boolean atInterval;
                    if (Math.abs(relZ) <= 2) {
                        atInterval = (Math.abs(relX) % 5 == 0) && (Math.abs(relX) > 4);
                    } else {
                        atInterval = (Math.abs(relZ) % 5 == 0) && (Math.abs(relZ) > 4);
                    }

                    if (atInterval && (relZ == 2 || relX == 2)) {
                        int wx = center.getX() + relX;
                        int wz = center.getZ() + relZ;
                        // The post occupies SURFACE_Y + 1 to + 3 with the lantern on top, standing
                        // on the slab border.
                        BlockPos base = new BlockPos(wx, SURFACE_Y + 1, wz);

                        // Light post
                        world.setBlockAndUpdate(base, Blocks.STONE_BRICK_WALL.defaultBlockState());
                        world.setBlockAndUpdate(base.above(), Blocks.STONE_BRICK_WALL.defaultBlockState());
                        world.setBlockAndUpdate(base.above(2), Blocks.LANTERN.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Places an ornate central fountain.
     */
    private static void placeFountain(ServerLevel world, BlockPos center) {
        int y = SURFACE_Y + 1;
        
        // Base platform
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos pos = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                
                boolean outerEdge = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                boolean outerCorner = Math.abs(dx) == 3 && Math.abs(dz) == 3;
                boolean innerEdge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean innerCorner = Math.abs(dx) >= 2 && Math.abs(dz) >= 2;
                
                if (outerCorner) {
                    world.setBlockAndUpdate(pos, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(), Blocks.STONE_BRICK_WALL.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(2), Blocks.STONE_BRICK_WALL.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(3), Blocks.SEA_LANTERN.defaultBlockState());
                } else if (outerEdge) {
                    world.setBlockAndUpdate(pos, Blocks.STONE_BRICKS.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(), Blocks.STONE_BRICK_SLAB.defaultBlockState());
                } else if (innerCorner) {
                    world.setBlockAndUpdate(pos, Blocks.STONE_BRICKS.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(), Blocks.WATER.defaultBlockState());
                } else if (innerEdge) {
                    world.setBlockAndUpdate(pos, Blocks.STONE_BRICKS.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(), Blocks.WATER.defaultBlockState());
                } else {
                    // Center well
                    world.setBlockAndUpdate(pos, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
                    world.setBlockAndUpdate(pos.above(), Blocks.WATER.defaultBlockState());
                }
            }
        }
        
        // Central pillar
        int cx = center.getX();
        int cz = center.getZ();
        
        // Pedestal
        for (int dx = -1; dx <= 1; dx++) {
            // The 3 × 3 quartz pedestal at y + 1 replaces the water placed over the middle above.
            // Water remains only in the ring where |dx| or |dz| is 2.
            for (int dz = -1; dz <= 1; dz++) {
                world.setBlockAndUpdate(new BlockPos(cx + dx, y + 1, cz + dz), Blocks.QUARTZ_BLOCK.defaultBlockState());
            }
        }
        world.setBlockAndUpdate(new BlockPos(cx, y + 2, cz), Blocks.QUARTZ_PILLAR.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx + 1, y + 2, cz), Blocks.QUARTZ_SLAB.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx - 1, y + 2, cz), Blocks.QUARTZ_SLAB.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 2, cz + 1), Blocks.QUARTZ_SLAB.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 2, cz - 1), Blocks.QUARTZ_SLAB.defaultBlockState());
        
        // Statue column
        world.setBlockAndUpdate(new BlockPos(cx, y + 3, cz), Blocks.QUARTZ_PILLAR.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 4, cz), Blocks.QUARTZ_PILLAR.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 5, cz), Blocks.SEA_LANTERN.defaultBlockState());
        
        // Water spouts on arms
        world.setBlockAndUpdate(new BlockPos(cx + 1, y + 3, cz), Blocks.WATER.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx - 1, y + 3, cz), Blocks.WATER.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 3, cz + 1), Blocks.WATER.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 3, cz - 1), Blocks.WATER.defaultBlockState());
    }

    /**
     * Places ornamental trees around the hub.
     */
    private static void placeTrees(ServerLevel world, BlockPos center, double[][] shape) {
        // Tree positions (in local coordinates)
        int[][] treePositions = {
                {7, 7}, {-7, 7}, {7, -7}, {-7, -7},  // Inner ring
                {12, 5}, {-5, 12}, {5, -12}, {-12, -5}  // Outer ring
        };
        
        for (int[] pos : treePositions) {
            int tx = center.getX() + pos[0];
            int tz = center.getZ() + pos[1];

            // Check if on island
            int localX = pos[0] + RADIUS;
            int localZ = pos[1] + RADIUS;
            // A tree is skipped if it falls off the grid, on ground at or below 0.2, or on a path.
            // None of the listed points lies on a path at the current path width.
            if (localX < 0 || localX >= RADIUS * 2 + 1 || localZ < 0 || localZ >= RADIUS * 2 + 1) continue;
            if (shape[localZ][localX] <= 0.2) continue;

            if (isOnPath(pos[0], pos[1])) continue;
            
            placeSmallTree(world, new BlockPos(tx, SURFACE_Y + 1, tz));
        }
    }

    /**
     * Places a small ornamental tree.
     */
    private static void placeSmallTree(ServerLevel world, BlockPos base) {
        // The trunk is 3 or 4 logs, one draw per tree.
        int trunkHeight = 3 + RANDOM.nextInt(2);
        
        // Trunk
        for (int y = 0; y < trunkHeight; y++) {
            world.setBlockAndUpdate(base.above(y), Blocks.OAK_LOG.defaultBlockState());
        }
        
        // Canopy
        BlockPos canopyCenter = base.above(trunkHeight);
        // The lower layer is 5 × 5 without corners, 21 spots; the upper layer is 3 × 3.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) continue; // Skip corners
                BlockPos leafPos = canopyCenter.offset(dx, -1, dz);
                // The lower canopy layer sits at the height of the trunk's top log, so the air
                // check keeps that log. It also keeps blocks already placed nearby.
                if (world.getBlockState(leafPos).isAir()) {
                    world.setBlockAndUpdate(leafPos, Blocks.OAK_LEAVES.defaultBlockState());
                }
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos leafPos = canopyCenter.offset(dx, 0, dz);
                if (world.getBlockState(leafPos).isAir()) {
                    world.setBlockAndUpdate(leafPos, Blocks.OAK_LEAVES.defaultBlockState());
                }
            }
        }
        // Unlike the rest of the canopy, this cap leaf overwrites whatever is there.
        world.setBlockAndUpdate(canopyCenter.above(), Blocks.OAK_LEAVES.defaultBlockState());
    }

    /**
     * Places decorative stalactites under the island (deterministic via seeded RANDOM).
     */
    private static void placeStalactites(ServerLevel world, BlockPos center, double[][] shape) {
        int diameter = RADIUS * 2 + 1;
        
        for (int z = 0; z < diameter; z++) {
            for (int x = 0; x < diameter; x++) {
                if (shape[z][x] <= 0.25) continue;
                
                int wx = center.getX() + x - RADIUS;
                int wz = center.getZ() + z - RADIUS;
                
                int depth = Math.max(1, (int)(shape[z][x] * ISLAND_DEPTH));
                // bottomY is one below the lowest body block, so a stalactite hangs directly under
                // the island.
                int bottomY = SURFACE_Y - depth;
                
                // Random stalactite (deterministic via RANDOM)
                if (RANDOM.nextInt(5) == 0) {
                    // Length is 2..5: deepslate on top, stone between, dripstone at the tip. At
                    // length 2 it is just deepslate over dripstone.
                    int length = 2 + RANDOM.nextInt(4);
                    for (int dy = 0; dy < length; dy++) {
                        int sy = bottomY - dy;
                        BlockState block;
                        if (dy == length - 1) {
                            block = Blocks.POINTED_DRIPSTONE.defaultBlockState();
                        } else if (dy == 0) {
                            block = Blocks.DEEPSLATE.defaultBlockState();
                        } else {
                            block = Blocks.STONE.defaultBlockState();
                        }
                        world.setBlockAndUpdate(new BlockPos(wx, sy, wz), block);
                    }
                }
                
                // Random moss on the underside (deterministic via RANDOM)
                if (RANDOM.nextInt(4) == 0 && depth >= 3) {
                    // nextInt(4) is drawn before the depth test, so every cell past the threshold
                    // consumes it. Moss goes at bottomY, replacing a stalactite's top block if one
                    // was just placed there.
                    world.setBlockAndUpdate(new BlockPos(wx, bottomY, wz), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                }
            }
        }
    }

    // === SHOP STALLS ===
    
    /**
     * Places decorative market stalls around the plaza.
     */
    private static void placeMarketStalls(ServerLevel world, BlockPos center, double[][] shape) {
        List<Integer> built = builtStallIndices(center);
        for (int index : built) {
            placeStall(world, stallCenter(center, index), index);
        }
        // Each skipped index is named in the warning so the missing building can be matched to its
        // shop.
        if (built.size() < STALL_COUNT) {
            OneBlockMod.LOGGER.warn(
                    "Only {} of {} market stalls fit on the hub island \u2014 shops {} will have no building",
                    built.size(), STALL_COUNT,
                    IntStream.range(0, STALL_COUNT).boxed().filter(i -> !built.contains(i)).toList());
        }
    }
    
    /**
     * Places a single market stall at the given center position.
     */
    private static void placeStall(ServerLevel world, BlockPos stallCenter, int index) {
        // The floor sits at SURFACE_Y, replacing the surface. Posts fill y + 1 to y + 3, slab
        // beams sit at y + 3, planks at y + 4 and carpet at y + 5.
        int y = stallCenter.getY();
        int cx = stallCenter.getX();
        int cz = stallCenter.getZ();
        
        // 5x5 base platform
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Checkerboard by the parity of |dx| + |dz|; the center and corners are polished
                // andesite.
                BlockState floor = ((Math.abs(dx) + Math.abs(dz)) % 2 == 0) 
                    ? Blocks.POLISHED_ANDESITE.defaultBlockState() 
                    : Blocks.SMOOTH_STONE.defaultBlockState();
                world.setBlockAndUpdate(new BlockPos(cx + dx, y, cz + dz), floor);
            }
        }
        
        // Corner posts
        BlockPos[] corners = {
            new BlockPos(cx - 2, y + 1, cz - 2),
            new BlockPos(cx + 2, y + 1, cz - 2),
            new BlockPos(cx - 2, y + 1, cz + 2),
            new BlockPos(cx + 2, y + 1, cz + 2)
        };
        for (BlockPos corner : corners) {
            world.setBlockAndUpdate(corner, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            world.setBlockAndUpdate(corner.above(), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            world.setBlockAndUpdate(corner.above(2), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
        }
        
        // Roof beams
        for (int dx = -1; dx <= 1; dx++) {
            world.setBlockAndUpdate(new BlockPos(cx + dx, y + 3, cz - 2), Blocks.DARK_OAK_SLAB.defaultBlockState());
            world.setBlockAndUpdate(new BlockPos(cx + dx, y + 3, cz + 2), Blocks.DARK_OAK_SLAB.defaultBlockState());
        }
        for (int dz = -1; dz <= 1; dz++) {
            world.setBlockAndUpdate(new BlockPos(cx - 2, y + 3, cz + dz), Blocks.DARK_OAK_SLAB.defaultBlockState());
            world.setBlockAndUpdate(new BlockPos(cx + 2, y + 3, cz + dz), Blocks.DARK_OAK_SLAB.defaultBlockState());
        }
        
        // Colored roof
        BlockState roofBase = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState roofCarpet = getStallRoof(index);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                world.setBlockAndUpdate(new BlockPos(cx + dx, y + 4, cz + dz), roofBase);
                world.setBlockAndUpdate(new BlockPos(cx + dx, y + 5, cz + dz), roofCarpet);
            }
        }
        
        // Counter
        world.setBlockAndUpdate(new BlockPos(cx - 1, y + 1, cz - 1), Blocks.BARREL.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx, y + 1, cz - 1), Blocks.CRAFTING_TABLE.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx + 1, y + 1, cz - 1), Blocks.BARREL.defaultBlockState());
        
        // Decorations
        world.setBlockAndUpdate(new BlockPos(cx - 1, y + 1, cz + 1), Blocks.BOOKSHELF.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx + 1, y + 1, cz + 1), Blocks.BOOKSHELF.defaultBlockState());
        
        // Lantern
        world.setBlockAndUpdate(new BlockPos(cx - 1, y + 3, cz), Blocks.LANTERN.defaultBlockState());
        world.setBlockAndUpdate(new BlockPos(cx + 1, y + 3, cz), Blocks.LANTERN.defaultBlockState());
        
        // Decorative flower
        world.setBlockAndUpdate(new BlockPos(cx, y + 2, cz - 1), Blocks.POTTED_POPPY.defaultBlockState());
    }

    // === STONE ARCHES ===
    
    /**
     * Places stone arches at the four cardinal entrances.
     */
    private static void placeEntranceArches(ServerLevel world, BlockPos center, double[][] shape) {
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}; // East, West, South, North
        
        for (int[] dir : directions) {
            // Find edge position in this direction
            int edgeDist = 0;
            // The scan starts 4 out from center. If the shape stays above 0.05 all the way to
            // RADIUS, edgeDist stays 0 and no arch is built in that direction.
            for (int d = 4; d <= RADIUS; d++) {
                int localX = dir[0] * d + RADIUS;
                int localZ = dir[1] * d + RADIUS;
                if (localX < 0 || localX >= RADIUS * 2 + 1 || localZ < 0 || localZ >= RADIUS * 2 + 1 || shape[localZ][localX] <= 0.05) {
                    edgeDist = d - 1;
                    break;
                }
            }
            
            // An arch needs the first gap at d ≥ 6.
            if (edgeDist < 5) continue;
            
            // The arch stands one block inside the rim; for example, a first gap at d = 20 gives
            // edgeDist 19 and the arch at 18. Swapping dir's components gives the perpendicular,
            // so east/west arches span Z and north/south arches span X. Columns at ±2 stand on the
            // path border.
            int ax = center.getX() + dir[0] * (edgeDist - 1);
            int az = center.getZ() + dir[1] * (edgeDist - 1);
            int y = SURFACE_Y;
            
            // Perpendicular direction
            int perpX = dir[1];
            int perpZ = dir[0];
            
            // Arch columns
            for (int dy = 1; dy <= 4; dy++) {
                // Each column is 4 high. Its bottom block is later replaced by chiseled brick, and
                // the slab row at y + 4 meets the columns' tops.
                world.setBlockAndUpdate(new BlockPos(ax + perpX * 2, y + dy, az + perpZ * 2),
                    Blocks.STONE_BRICKS.defaultBlockState());
            }
            for (int dy = 1; dy <= 4; dy++) {
                world.setBlockAndUpdate(new BlockPos(ax - perpX * 2, y + dy, az - perpZ * 2),
                    Blocks.STONE_BRICKS.defaultBlockState());
            }
            
            // Arch top
            for (int i = -1; i <= 1; i++) {
                world.setBlockAndUpdate(new BlockPos(ax + perpX * i, y + 4, az + perpZ * i),
                    Blocks.STONE_BRICK_SLAB.defaultBlockState());
            }
            
            // Lanterns
            world.setBlockAndUpdate(new BlockPos(ax + perpX * 2, y + 5, az + perpZ * 2), Blocks.LANTERN.defaultBlockState());
            world.setBlockAndUpdate(new BlockPos(ax - perpX * 2, y + 5, az - perpZ * 2), Blocks.LANTERN.defaultBlockState());
            
            // Base
            world.setBlockAndUpdate(new BlockPos(ax + perpX * 2, y + 1, az + perpZ * 2), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            world.setBlockAndUpdate(new BlockPos(ax - perpX * 2, y + 1, az - perpZ * 2), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }
    }

    /**
     * Places the return portal frame in the hub: a 3x3 crying obsidian base
     * with a lodestone in the middle, obsidian side pillars with a top beam,
     * end rods and a sea lantern on top.
     */
    private static void placeReturnPortal(ServerLevel world, BlockPos center) {
        // The frame lies in the plane X = center − 8, with pillars at Z ± 2, so it faces along the
        // east–west path it sits on. Its base replaces the path at SURFACE_Y. Later writes
        // override earlier ones: the lodestone takes the middle of the base, and the accents
        // replace each pillar's lowest block.
        BlockPos portalCenter = getPortalCenter(center);
        int y = SURFACE_Y;

        // 3x3 crying obsidian base
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                world.setBlockAndUpdate(
                        new BlockPos(portalCenter.getX() + dx, y, portalCenter.getZ() + dz),
                        Blocks.CRYING_OBSIDIAN.defaultBlockState());
            }
        }
        // Lodestone core in the middle
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y, portalCenter.getZ()),
                Blocks.LODESTONE.defaultBlockState());

        // Side pillars
        for (int dy = 1; dy <= 4; dy++) {
            world.setBlockAndUpdate(
                    new BlockPos(portalCenter.getX(), y + dy, portalCenter.getZ() - 2),
                    Blocks.OBSIDIAN.defaultBlockState());
            world.setBlockAndUpdate(
                    new BlockPos(portalCenter.getX(), y + dy, portalCenter.getZ() + 2),
                    Blocks.OBSIDIAN.defaultBlockState());
        }

        // Top beam
        for (int dz = -1; dz <= 1; dz++) {
            world.setBlockAndUpdate(
                    new BlockPos(portalCenter.getX(), y + 4, portalCenter.getZ() + dz),
                    Blocks.OBSIDIAN.defaultBlockState());
        }

        // End rods on the side pillars, sea lantern on the beam
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y + 5, portalCenter.getZ() - 2),
                Blocks.END_ROD.defaultBlockState());
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y + 5, portalCenter.getZ() + 2),
                Blocks.END_ROD.defaultBlockState());
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y + 5, portalCenter.getZ()),
                Blocks.SEA_LANTERN.defaultBlockState());

        // Crying obsidian accent at the bottom of the sides
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y + 1, portalCenter.getZ() - 2),
                Blocks.CRYING_OBSIDIAN.defaultBlockState());
        world.setBlockAndUpdate(
                new BlockPos(portalCenter.getX(), y + 1, portalCenter.getZ() + 2),
                Blocks.CRYING_OBSIDIAN.defaultBlockState());
    }

    /**
     * Center of the lodestone that anchors the return-portal frame, for a
     * hub built at {@code hubCenter}. The frame sits at x = center - 8
     * (see {@link #placeReturnPortal}).
     */
    public static BlockPos getPortalCenter(BlockPos hubCenter) {
        // Must stay in step with placeReturnPortal, which builds around this point. Y is
        // SURFACE_Y, the lodestone's level.
        return new BlockPos(hubCenter.getX() - 8, SURFACE_Y, hubCenter.getZ());
    }

    // === HELPER METHODS ===

    private static boolean isEdgeBlock(double[][] shape, int x, int z) {
        int diameter = RADIUS * 2 + 1;
        int[][] neighbors = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] n : neighbors) {
            int nx = x + n[0], nz = z + n[1];
            if (nx < 0 || nx >= diameter || nz < 0 || nz >= diameter || shape[nz][nx] <= 0.05) {
                return true;
            }
        }
        return false;
    }

    /** True for the two cross-shaped paths (including their borders) outside the central plaza. */
    private static boolean isOnPath(int relX, int relZ) {
        // The plaza is the 9 × 9 square with |rel| ≤ 4, never a path.
        if (Math.abs(relX) <= 4 && Math.abs(relZ) <= 4) {
            return false;
        }
        boolean onXPath = Math.abs(relZ) <= 1 && Math.abs(relX) > 4;
        boolean onZPath = Math.abs(relX) <= 1 && Math.abs(relZ) > 4;
        // With the border included, each path is 5 wide (|rel| ≤ 2 on the cross axis). For
        // example, (6, 2) is path and (6, 3) is not.
        return onXPath || onZPath || isPathBorder(relX, relZ);
    }

    private static boolean isPathBorder(int relX, int relZ) {
        if (Math.abs(relX) <= 4 && Math.abs(relZ) <= 4) {
            return false;
        }
        boolean borderXPath = Math.abs(relZ) == 2 && Math.abs(relX) > 4;
        boolean borderZPath = Math.abs(relX) == 2 && Math.abs(relZ) > 4;
        return borderXPath || borderZPath;
    }

    private static boolean isAdjacentToPath(int relX, int relZ) {
        // The row just outside each border. There is no plaza test, but the > 4 condition on the
        // other axis keeps the plaza out anyway.
        boolean adjXPath = Math.abs(relZ) == 3 && Math.abs(relX) > 4;
        boolean adjZPath = Math.abs(relX) == 3 && Math.abs(relZ) > 4;
        return adjXPath || adjZPath;
    }

    private static BlockState getStallRoof(int index) {
        // Six colours for six stalls. A negative index gives a negative remainder and falls to
        // white.
        return switch (index % 6) {
            case 0 -> Blocks.RED_CARPET.defaultBlockState();
            case 1 -> Blocks.BLUE_CARPET.defaultBlockState();
            case 2 -> Blocks.GREEN_CARPET.defaultBlockState();
            case 3 -> Blocks.YELLOW_CARPET.defaultBlockState();
            case 4 -> Blocks.PURPLE_CARPET.defaultBlockState();
            case 5 -> Blocks.ORANGE_CARPET.defaultBlockState();
            default -> Blocks.WHITE_CARPET.defaultBlockState();
        };
    }
    
    private static BlockState getRandomFlower() {
        // One draw per call. nextInt(8) stays in 0..7, so the default branch is never taken.
        return switch (RANDOM.nextInt(8)) {
            case 0 -> Blocks.DANDELION.defaultBlockState();
            case 1 -> Blocks.POPPY.defaultBlockState();
            case 2 -> Blocks.BLUE_ORCHID.defaultBlockState();
            case 3 -> Blocks.ALLIUM.defaultBlockState();
            case 4 -> Blocks.AZURE_BLUET.defaultBlockState();
            case 5 -> Blocks.OXEYE_DAISY.defaultBlockState();
            case 6 -> Blocks.CORNFLOWER.defaultBlockState();
            case 7 -> Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
            default -> Blocks.POPPY.defaultBlockState();
        };
    }
}
