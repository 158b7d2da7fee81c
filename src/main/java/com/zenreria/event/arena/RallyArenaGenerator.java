package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Generates an expansive rally race arena with continuous terrain,
 * snaking waypoint placement, random obstacles, and scattered props.
 */
public class RallyArenaGenerator {

    /**
     * Edge length in blocks of the square arena. Heightmaps and all local coordinates run
     * 0..ARENA_SIZE-1 from the origin corner.
     */
    private static final int ARENA_SIZE = 200;
    private static final int BASE_Y = 64;
    private static final int START_PLATFORM_SIZE = 7; // 7x7 starting pad
    private static final int GATE_HEIGHT = 3;

    // Checkpoint visual
    private static final int PILLAR_HEIGHT = 8;

    // Features
    private static final int FEATURE_COUNT_MIN = 120;
    private static final int FEATURE_COUNT_MAX = 160;
    private static final int MIN_FEATURE_SPACING = 6;
    private static final int LIGHT_SPACING = 15;

    // Checkpoint grid
    private static final int GRID_COLS = 4;
    private static final int GRID_ROWS = 3;

    private final BlockPos origin;
    private final Random random;

    // Terrain noise phase offsets
    private final double phaseX1, phaseZ1;
    private final double phaseX2, phaseZ2;
    private final double phaseX3, phaseZ3;

    // Demolition bounds
    private BlockPos boundsMin;
    private BlockPos boundsMax;

    // Barrier positions around the start platform
    private final List<BlockPos> gatePositions = new ArrayList<>();

    public record RallyArenaData(BlockPos startPos, List<BlockPos> checkpoints) {}

    /**
     * The six phase draws must come first from this Random. A Random seeded the same way then
     * gives the same terrain, and every later draw shifts if this order changes.
     */
    public RallyArenaGenerator(BlockPos origin, Random random) {
        this.origin = origin;
        this.random = random;
        this.phaseX1 = random.nextDouble() * Math.PI * 2;
        this.phaseZ1 = random.nextDouble() * Math.PI * 2;
        this.phaseX2 = random.nextDouble() * Math.PI * 2;
        this.phaseZ2 = random.nextDouble() * Math.PI * 2;
        this.phaseX3 = random.nextDouble() * Math.PI * 2;
        this.phaseZ3 = random.nextDouble() * Math.PI * 2;
    }

    /**
     * Generates the full arena. Returns start position and checkpoint positions.
     */
    public RallyArenaData generate(ServerLevel world) {
        long start = System.currentTimeMillis();
        int ox = origin.getX(), oz = origin.getZ();

        // The demolition box runs from the stone foundation at BASE_Y-1 to BASE_Y+20. The highest
        // shown build is a checkpoint lantern at BASE_Y+16: surface at most +7, then base, 8
        // pillar blocks and the lantern. It reaches 3 blocks past the edge in +X and +Z, where a
        // 10-block hedge from local 194 ends.
        boundsMin = new BlockPos(ox, BASE_Y - 1, oz);
        boundsMax = new BlockPos(ox + ARENA_SIZE + 3, BASE_Y + 20, oz + ARENA_SIZE + 3);

        // 1. Generate heightmap and terrain
        int[][] heightmap = generateTerrain(world);

        // 2. Place checkpoints (snaking sequentially across the map, varied heights)
        List<BlockPos> checkpoints = placeCheckpoints(heightmap);

        // 3. Build checkpoint pillars (gold, no ring)
        for (BlockPos cp : checkpoints) {
            buildCheckpointPillar(world, cp);
        }

        // 4. Scatter features on the terrain
        List<BlockPos> featurePositions = scatterFeatures(world, heightmap, checkpoints);

        // 5. Scatter ground cover (grass tufts, flowers, path tiles)
        scatterGroundCover(world, heightmap, checkpoints, featurePositions);

        // 6. Build start platform overlapping first checkpoint
        BlockPos startPos = buildStartPlatform(world, checkpoints.get(0));

        // 7. Place sea lanterns in a grid for lighting
        placeLighting(world, heightmap);

        long elapsed = System.currentTimeMillis() - start;
        OneBlockMod.LOGGER.info("Rally arena generated in {}ms with {} checkpoints, {} features",
            elapsed, checkpoints.size(), featurePositions.size());

        return new RallyArenaData(startPos, checkpoints);
    }

    // ========== TERRAIN ==========

    private int[][] generateTerrain(ServerLevel world) {
        // Indexed [x][z] in local coordinates.
        int[][] heightmap = new int[ARENA_SIZE][ARENA_SIZE];
        int ox = origin.getX(), oz = origin.getZ();

        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();

        for (int x = 0; x < ARENA_SIZE; x++) {
            for (int z = 0; z < ARENA_SIZE; z++) {
                int height = getHeight(x, z);
                heightmap[x][z] = height;

                int worldX = ox + x, worldZ = oz + z;

                // Foundation
                setBlock(world, worldX, BASE_Y - 1, worldZ, stone);

                // Fill below surface
                for (int y = 0; y < height; y++) {
                    setBlock(world, worldX, BASE_Y + y, worldZ, dirt);
                }

                // Surface
                setBlock(world, worldX, BASE_Y + height, worldZ, grass);
            }
        }

        return heightmap;
    }

    /**
     * The amplitudes sum to at most 4+2+1 = 7, so heights fall in 0..7. The negative half of the
     * waves is clamped to 0, which leaves flat ground at BASE_Y instead of dips.
     */
    private int getHeight(int x, int z) {
        // Mixed-frequency sine waves for rolling hills
        double h = 0;
        h += 4.0 * Math.sin(x * 0.03 + phaseX1) * Math.sin(z * 0.03 + phaseZ1);
        h += 2.0 * Math.sin(x * 0.07 + phaseX2) * Math.sin(z * 0.07 + phaseZ2);
        h += 1.0 * Math.sin(x * 0.15 + phaseX3) * Math.cos(z * 0.12 + phaseZ3);
        return Math.max(0, (int) Math.round(h));
    }

    // ========== CHECKPOINTS ==========

    private List<BlockPos> placeCheckpoints(int[][] heightmap) {
        List<BlockPos> checkpoints = new ArrayList<>();

        // 12 checkpoints on a 4x3 grid, snaking across the map sequentially
        // Divide 200x200 into 4x3 cells, then jitter within each cell
        int cellWidth = ARENA_SIZE / GRID_COLS;   // 50
        int cellDepth = ARENA_SIZE / GRID_ROWS;    // 66
        int margin = 15; // keep checkpoints away from cell edges

        // Even rows run west to east and odd rows run back, so each checkpoint after the first
        // sits in the cell next to the one before it. The first always falls in the cell at the
        // origin corner.
        for (int row = 0; row < GRID_ROWS; row++) {
            if (row % 2 == 0) {
                // Left to right
                for (int col = 0; col < GRID_COLS; col++) {
                    BlockPos cp = pickCheckpointInCell(heightmap, col, row, cellWidth, cellDepth, margin);
                    checkpoints.add(cp);
                }
            } else {
                // Right to left (continue snaking)
                for (int col = GRID_COLS - 1; col >= 0; col--) {
                    BlockPos cp = pickCheckpointInCell(heightmap, col, row, cellWidth, cellDepth, margin);
                    checkpoints.add(cp);
                }
            }
        }

        return checkpoints;
    }

    private BlockPos pickCheckpointInCell(int[][] heightmap, int col, int row,
                                           int cellWidth, int cellDepth, int margin) {
        int cellX = col * cellWidth;
        int cellZ = row * cellDepth;
        // With margin 15, x gets nextInt(20) in cellX+15..cellX+34 and z gets nextInt(36) in
        // cellZ+15..cellZ+50. Math.max keeps the bound at least 1, because nextInt throws on a
        // bound of zero or below.
        int localX = cellX + margin + random.nextInt(Math.max(1, cellWidth - 2 * margin));
        int localZ = cellZ + margin + random.nextInt(Math.max(1, cellDepth - 2 * margin));

        // Clamp to arena bounds
        localX = Math.min(localX, ARENA_SIZE - 3);
        localZ = Math.min(localZ, ARENA_SIZE - 3);

        int height = heightmap[localX][localZ];
        // The returned Y is the grass surface itself, which the pillar's gold base then replaces.
        return new BlockPos(origin.getX() + localX, BASE_Y + height, origin.getZ() + localZ);
    }

    /** Simple gold pillar at checkpoint position (no visible ring). */
    private void buildCheckpointPillar(ServerLevel world, BlockPos checkpoint) {
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        int cx = checkpoint.getX(), cy = checkpoint.getY(), cz = checkpoint.getZ();

        // 3x3 base on the ground
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                setBlock(world, cx + dx, cy, cz + dz, gold);
            }
        }

        // Gold pillar from base to PILLAR_HEIGHT
        for (int dy = 1; dy <= PILLAR_HEIGHT; dy++) {
            setBlock(world, cx, cy + dy, cz, gold);
        }

        // Sea lantern beacon at top
        setBlock(world, cx, cy + PILLAR_HEIGHT + 1, cz, lantern);
    }

    // ========== FEATURES ==========

    private List<BlockPos> scatterFeatures(ServerLevel world, int[][] heightmap, List<BlockPos> checkpoints) {
        List<BlockPos> placed = new ArrayList<>();
        // Adding nextInt(41) gives 120..160 features inclusive.
        int featureCount = FEATURE_COUNT_MIN + random.nextInt(FEATURE_COUNT_MAX - FEATURE_COUNT_MIN + 1);
        int attempts = 0;

        // Attempts are capped at five per wanted feature, so crowded rejections still end the
        // loop. The returned list may hold fewer than featureCount entries.
        while (placed.size() < featureCount && attempts < featureCount * 5) {
            attempts++;
            // Positions stay 5..194 from each edge, leaving room for the ±2 tree canopy and water
            // pool.
            int x = 5 + random.nextInt(ARENA_SIZE - 10);
            int z = 5 + random.nextInt(ARENA_SIZE - 10);
            int worldX = origin.getX() + x;
            int worldZ = origin.getZ() + z;
            int surfaceY = BASE_Y + heightmap[x][z];

            BlockPos pos = new BlockPos(worldX, surfaceY, worldZ);

            // Spacing check
            boolean tooClose = false;
            for (BlockPos existing : placed) {
                // distSqr is three-dimensional, so a height difference also counts toward the
                // 6-block spacing.
                if (existing.distSqr(pos) < MIN_FEATURE_SPACING * MIN_FEATURE_SPACING) {
                    tooClose = true;
                    break;
                }
            }
            if (tooClose) continue;

            // Don't place near checkpoints
            boolean nearCheckpoint = false;
            for (BlockPos cp : checkpoints) {
                if (horizontalDistSqr(cp, pos) < 64) { // 8 blocks
                    nearCheckpoint = true;
                    break;
                }
            }
            if (nearCheckpoint) continue;

            // Build random feature
            buildFeature(world, pos, heightmap, x, z);
            placed.add(pos);
        }

        return placed;
    }

    private void buildFeature(ServerLevel world, BlockPos pos, int[][] heightmap, int localX, int localZ) {
        // One roll of 0..99 picks the type. The bands add up to 100%.
        int roll = random.nextInt(100);

        if (roll < 20) {
            // 20% - Stone wall segment
            buildStoneWall(world, pos);
        } else if (roll < 42) {
            // 22% - Tree
            buildTree(world, pos);
        } else if (roll < 52) {
            // 10% - Water pool
            buildWaterPool(world, pos);
        } else if (roll < 62) {
            // 10% - Fence line
            buildFenceLine(world, pos);
        } else if (roll < 72) {
            // 10% - Boulder mound
            buildBoulderMound(world, pos);
        } else if (roll < 82) {
            // 10% - Ruined arch
            buildRuinedArch(world, pos);
        } else if (roll < 90) {
            // 8% - Hedge row
            buildHedgeRow(world, pos);
        } else {
            // 10% - Scattered log pile
            buildLogPile(world, pos);
        }
    }

    private void buildStoneWall(ServerLevel world, BlockPos pos) {
        BlockState bricks = Blocks.STONE_BRICKS.defaultBlockState();
        int length = 3 + random.nextInt(4); // 3-6 blocks
        int height = 2 + random.nextInt(2); // 2-3 blocks
        boolean alongX = random.nextBoolean();
        // Walls, fences, hedges and arches grow only in +X or +Z from pos, never backward.
        for (int i = 0; i < length; i++) {
            for (int y = 1; y <= height; y++) {
                int wx = pos.getX() + (alongX ? i : 0);
                int wz = pos.getZ() + (alongX ? 0 : i);
                setBlock(world, wx, pos.getY() + y, wz, bricks);
            }
        }
    }

    private void buildTree(ServerLevel world, BlockPos pos) {
        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();

        // Trunk
        int trunkHeight = 4 + random.nextInt(3); // 4-6 blocks tall
        for (int y = 1; y <= trunkHeight; y++) {
            setBlock(world, pos.getX(), pos.getY() + y, pos.getZ(), log);
        }

        // Leaf canopy (blocky)
        int topY = pos.getY() + trunkHeight;
        // The canopy is a 5x5x3 block from the trunk top up. Corners are kept only on the middle
        // layer, and the trunk's top log is not overwritten, which gives 75-8-1 = 66 leaf blocks.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    // Skip corners for a rounder look
                    if (Math.abs(dx) == 2 && Math.abs(dz) == 2 && dy != 1) continue;
                    // Skip trunk spot
                    if (dx == 0 && dz == 0 && dy == 0) continue;
                    setBlock(world, pos.getX() + dx, topY + dy, pos.getZ() + dz, leaves);
                }
            }
        }
    }

    private void buildWaterPool(ServerLevel world, BlockPos pos) {
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState clay = Blocks.CLAY.defaultBlockState();

        // size 1 gives a 3x3 pool minus corners (5 cells), and size 2 gives a 5x5 pool minus
        // corners (21 cells).
        int size = 1 + random.nextInt(2); // 3x3 to 5x5
        for (int dx = -size; dx <= size; dx++) {
            for (int dz = -size; dz <= size; dz++) {
                if (Math.abs(dx) == size && Math.abs(dz) == size) continue; // round corners
                int wx = pos.getX() + dx;
                int wz = pos.getZ() + dz;
                // Clay floor at surface
                setBlock(world, wx, pos.getY(), wz, clay);
                // Water on top
                setBlock(world, wx, pos.getY() + 1, wz, water);
            }
        }
    }

    private void buildFenceLine(ServerLevel world, BlockPos pos) {
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();

        int length = 4 + random.nextInt(5); // 4-8 blocks
        boolean alongX = random.nextBoolean();
        for (int i = 0; i < length; i++) {
            int fx = pos.getX() + (alongX ? i : 0);
            int fz = pos.getZ() + (alongX ? 0 : i);
            setBlock(world, fx, pos.getY() + 1, fz, fence);
        }
    }

    private void buildBoulderMound(ServerLevel world, BlockPos pos) {
        BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
        BlockState mossy = Blocks.MOSSY_COBBLESTONE.defaultBlockState();

        // Irregular 2x2 mound, one or two blocks high
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                BlockState block = random.nextBoolean() ? cobble : mossy;
                setBlock(world, pos.getX() + dx, pos.getY() + 1, pos.getZ() + dz, block);
                if (random.nextInt(3) > 0) {
                    setBlock(world, pos.getX() + dx, pos.getY() + 2, pos.getZ() + dz, block);
                }
            }
        }
    }

    private void buildRuinedArch(ServerLevel world, BlockPos pos) {
        BlockState bricks = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        BlockState mossy = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();

        // Two pillars with a weathered lintel
        boolean alongX = random.nextBoolean();
        int gap = 3 + random.nextInt(2); // gap between pillars
        int pillarHeight = 3 + random.nextInt(2);

        // Pillars
        for (int dy = 1; dy <= pillarHeight; dy++) {
            // Both pillars share each layer's block. Odds are cracked 1/3, mossy 2/9 and plain
            // 4/9.
            BlockState block = random.nextInt(3) == 0 ? cracked : random.nextInt(3) == 0 ? mossy : bricks;
            if (alongX) {
                setBlock(world, pos.getX(), pos.getY() + dy, pos.getZ(), block);
                // Pillars stand at offsets 0 and gap+1, leaving an opening of 3 or 4 blocks under
                // the lintel.
                setBlock(world, pos.getX() + gap + 1, pos.getY() + dy, pos.getZ(), block);
            } else {
                setBlock(world, pos.getX(), pos.getY() + dy, pos.getZ(), block);
                setBlock(world, pos.getX(), pos.getY() + dy, pos.getZ() + gap + 1, block);
            }
        }

        // Lintel with some cracked bricks
        for (int i = 0; i <= gap + 1; i++) {
            BlockState block = random.nextInt(3) == 0 ? cracked : bricks;
            if (alongX) {
                setBlock(world, pos.getX() + i, pos.getY() + pillarHeight + 1, pos.getZ(), block);
            } else {
                setBlock(world, pos.getX(), pos.getY() + pillarHeight + 1, pos.getZ() + i, block);
            }
        }
    }

    private void buildHedgeRow(ServerLevel world, BlockPos pos) {
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();

        int length = 5 + random.nextInt(6); // 5-10 blocks
        int height = 1 + random.nextInt(2); // 1-2 high
        boolean alongX = random.nextBoolean();
        for (int i = 0; i < length; i++) {
            for (int dy = 1; dy <= height; dy++) {
                int hx = pos.getX() + (alongX ? i : 0);
                int hz = pos.getZ() + (alongX ? 0 : i);
                setBlock(world, hx, pos.getY() + dy, hz, leaves);
            }
        }
    }

    private void buildLogPile(ServerLevel world, BlockPos pos) {
        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        BlockState strippedLog = Blocks.STRIPPED_OAK_LOG.defaultBlockState();

        int count = 3 + random.nextInt(4); // 3-6 logs
        for (int i = 0; i < count; i++) {
            // Offsets repeat within a 3x3 patch, so later logs overwrite earlier ones. A pile can
            // have fewer distinct blocks than count.
            int dx = random.nextInt(3) - 1;
            int dz = random.nextInt(3) - 1;
            BlockState block = random.nextBoolean() ? log : strippedLog;
            setBlock(world, pos.getX() + dx, pos.getY() + 1, pos.getZ() + dz, block);
            if (random.nextInt(3) == 0) {
                setBlock(world, pos.getX() + dx, pos.getY() + 2, pos.getZ() + dz, block);
            }
        }
    }

    // ========== GROUND COVER ==========

    /**
     * Scatter decorative ground blocks: tall grass, flowers, ferns, path tiles, coarse dirt.
     */
    private void scatterGroundCover(ServerLevel world, int[][] heightmap,
                                     List<BlockPos> checkpoints, List<BlockPos> features) {
        int ox = origin.getX(), oz = origin.getZ();

        BlockState tallGrass = Blocks.SHORT_GRASS.defaultBlockState();
        BlockState fern = Blocks.FERN.defaultBlockState();
        BlockState[] flowers = {
            Blocks.DANDELION.defaultBlockState(),
            Blocks.POPPY.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState(),
            Blocks.OXEYE_DAISY.defaultBlockState(),
            Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState()
        };
        BlockState pathBlock = Blocks.DIRT_PATH.defaultBlockState();
        BlockState coarseDirt = Blocks.COARSE_DIRT.defaultBlockState();

        // Skips a 2-block border. Each column gets one roll, and 80% of them are left untouched.
        for (int x = 2; x < ARENA_SIZE - 2; x++) {
            for (int z = 2; z < ARENA_SIZE - 2; z++) {
                int worldX = ox + x, worldZ = oz + z;
                int surfaceY = BASE_Y + heightmap[x][z];

                // Skip areas near checkpoints (keep them clear)
                boolean nearCp = false;
                for (BlockPos cp : checkpoints) {
                    double dx = worldX - cp.getX();
                    double dz = worldZ - cp.getZ();
                    // The test is strictly less than 25, so columns under 5 blocks away
                    // horizontally stay bare.
                    if (dx * dx + dz * dz < 25) { // 5 blocks clear
                        nearCp = true;
                        break;
                    }
                }
                if (nearCp) continue;
                // A column where a feature already stands (tree, wall, fence, hedge, pool) keeps it
                if (!world.getBlockState(new BlockPos(worldX, surfaceY + 1, worldZ)).isAir()) continue;

                int roll = random.nextInt(100);
                if (roll < 12) {
                    // ~12% tall grass or fern
                    setBlock(world, worldX, surfaceY + 1, worldZ, random.nextInt(4) == 0 ? fern : tallGrass);
                } else if (roll < 15) {
                    // ~3% flower
                    setBlock(world, worldX, surfaceY + 1, worldZ, flowers[random.nextInt(flowers.length)]);
                } else if (roll < 18) {
                    // ~3% coarse dirt patch (replace surface)
                    setBlock(world, worldX, surfaceY, worldZ, coarseDirt);
                } else if (roll < 20) {
                    // ~2% dirt path tile
                    setBlock(world, worldX, surfaceY, worldZ, pathBlock);
                }
            }
        }
    }

    // ========== START PLATFORM ==========

    /**
     * Builds a start platform centered on the first checkpoint, enclosed on all
     * four sides by barrier walls, and rebuilds the checkpoint's gold pillar.
     */
    private BlockPos buildStartPlatform(ServerLevel world, BlockPos firstCheckpoint) {
        BlockState stoneBricks = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState glowstone = Blocks.GLOWSTONE.defaultBlockState();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();

        // Place the platform centered on the first checkpoint
        int cx = firstCheckpoint.getX(), cy = firstCheckpoint.getY(), cz = firstCheckpoint.getZ();
        // half is 3, so the platform spans cx-3..cx+3, matching the 7x7 size.
        int half = START_PLATFORM_SIZE / 2; // 3

        // Floor
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                setBlock(world, cx + dx, cy, cz + dz, stoneBricks);
                // Clear air above the floor
                for (int dy = 1; dy <= GATE_HEIGHT + 1; dy++) {
                    setBlock(world, cx + dx, cy + dy, cz + dz, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Glowstone in the floor corners
        setBlock(world, cx - half, cy, cz - half, glowstone);
        setBlock(world, cx + half, cy, cz - half, glowstone);
        setBlock(world, cx - half, cy, cz + half, glowstone);
        setBlock(world, cx + half, cy, cz + half, glowstone);

        // North and south walls
        for (int dx = -half; dx <= half; dx++) {
            for (int dy = 1; dy <= GATE_HEIGHT; dy++) {
                // North wall
                gatePositions.add(new BlockPos(cx + dx, cy + dy, cz - half));
                setBlock(world, cx + dx, cy + dy, cz - half, barrier);
                // South wall
                gatePositions.add(new BlockPos(cx + dx, cy + dy, cz + half));
                setBlock(world, cx + dx, cy + dy, cz + half, barrier);
            }
        }

        // East and west walls
        for (int dz = -half + 1; dz <= half - 1; dz++) {
            for (int dy = 1; dy <= GATE_HEIGHT; dy++) {
                gatePositions.add(new BlockPos(cx - half, cy + dy, cz + dz));
                setBlock(world, cx - half, cy + dy, cz + dz, barrier);
                gatePositions.add(new BlockPos(cx + half, cy + dy, cz + dz));
                setBlock(world, cx + half, cy + dy, cz + dz, barrier);
            }
        }

        // Keep the gold pillar at this checkpoint too
        buildCheckpointPillar(world, firstCheckpoint);

        // Beside the pillar, on its gold base
        return new BlockPos(cx + 1, cy + 1, cz);
    }

    // ========== LIGHTING ==========

    private void placeLighting(ServerLevel world, int[][] heightmap) {
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();

        for (int x = LIGHT_SPACING / 2; x < ARENA_SIZE; x += LIGHT_SPACING) {
            for (int z = LIGHT_SPACING / 2; z < ARENA_SIZE; z += LIGHT_SPACING) {
                int surfaceY = BASE_Y + heightmap[x][z];
                setBlock(world, origin.getX() + x, surfaceY, origin.getZ() + z, lantern);
            }
        }
    }

    // ========== GATE CLEANUP ==========

    /** Remove start gate barriers. */
    public void removeStartGate(ServerLevel world) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (BlockPos pos : gatePositions) {
            // Sets air at every recorded position whatever is there now. Nothing is removed before
            // generate has run.
            world.setBlock(pos, air, Block.UPDATE_CLIENTS);
        }
    }

    // ========== DEMOLITION ==========

    /** Demolish the entire arena within the bounding box. */
    public void demolish(ServerLevel world) {
        // The bounds are set only by generate, so calling this first does nothing.
        if (boundsMin == null || boundsMax == null) return;

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // 204 x 204 x 22 = 915,552 positions. Air positions are skipped to avoid needless writes.
        for (int y = boundsMin.getY(); y <= boundsMax.getY(); y++) {
            for (int z = boundsMin.getZ(); z <= boundsMax.getZ(); z++) {
                for (int x = boundsMin.getX(); x <= boundsMax.getX(); x++) {
                    pos.set(x, y, z);
                    if (!world.getBlockState(pos).isAir()) {
                        world.setBlock(pos, air, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // ========== HELPERS ==========

    private void setBlock(ServerLevel world, int x, int y, int z, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without notifying neighbouring blocks.
        world.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /**
     * Ignores Y, unlike BlockPos.distSqr.
     */
    private double horizontalDistSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
