package com.zenreria.event.arena;

import com.zenreria.OneBlockMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds a grid of 8x8x6-block rooms, one grid per floor, and records floor blocks usable as
 * targets while building.
 */
public class ArenaGenerator {

    private final int gridWidth;   // rooms across
    private final int gridDepth;   // rooms deep
    private final int floors;
    private final BlockPos origin;
    private final RoomTemplateRegistry.ThemePalette palette;
    private final Random random;

    // 3D grid: [floor][z][x] → room template (null = no room)
    private final RoomTemplate[][][] roomGrid;
    private final List<BlockPos> validTargetPositions = new ArrayList<>();
    private BlockPos spawnPos;

    public ArenaGenerator(int gridWidth, int gridDepth, int floors, BlockPos origin,
                           RoomTemplateRegistry.ThemePalette palette, Random random) {
        this.gridWidth = gridWidth;
        this.gridDepth = gridDepth;
        this.floors = floors;
        this.origin = origin;
        this.palette = palette;
        this.random = random;
        // A zero size on any axis leaves the grid empty, and placeStaircases would then throw from
        // Random.nextInt(0).
        this.roomGrid = new RoomTemplate[floors][gridDepth][gridWidth];
    }

    /**
     * Generate the complete arena. Returns spawn position.
     */
    public BlockPos generate(ServerLevel world) {
        // Phase 1: Layout rooms for each floor
        for (int floor = 0; floor < floors; floor++) {
            // Layout must run first: placeStaircases reads each cell's door mask, and
            // buildAllRooms builds whatever the grid holds at that point.
            layoutFloor(floor);
        }

        // Phase 2: Place staircases between floors
        if (floors > 1) {
            placeStaircases();
        }

        // Phase 3: Build all rooms
        buildAllRooms(world);

        // Phase 4: Designate spawn point (center of starting room on floor 0)
        int cx = gridWidth / 2;
        int cz = gridDepth / 2;
        BlockPos roomOrigin = getRoomWorldPos(0, cx, cz);
        // For a 5x5 grid the spawn room is grid cell (2, 2). The spawn point is one block above
        // floor level near the centre of that 8x8 room.
        spawnPos = roomOrigin.offset(4, 1, 4);

        // Place a light block above spawn for visibility
        world.setBlockAndUpdate(spawnPos.above(3), Blocks.GLOWSTONE.defaultBlockState());

        OneBlockMod.LOGGER.info("Arena generated at {} with {} rooms across {} floors (theme: {})",
                origin, countRooms(), floors, palette.name());

        return spawnPos;
    }

    private void layoutFloor(int floor) {
        int centerX = gridWidth / 2;
        int centerZ = gridDepth / 2;

        for (int z = 0; z < gridDepth; z++) {
            for (int x = 0; x < gridWidth; x++) {
                // Compute doors for this room based on neighbors
                int doors = 0;
                // Outer rooms get no door on the arena's edge.
                if (z > 0) doors |= RoomTemplate.DOOR_NORTH;
                if (x < gridWidth - 1) doors |= RoomTemplate.DOOR_EAST;
                if (z < gridDepth - 1) doors |= RoomTemplate.DOOR_SOUTH;
                if (x > 0) doors |= RoomTemplate.DOOR_WEST;

                // Spawn room (center of the first floor): always safe
                RoomTemplate template;
                if (floor == 0 && x == centerX && z == centerZ) {
                    template = RoomTemplateRegistry.getSafeTemplate(random);
                } else {
                    template = RoomTemplateRegistry.getRandomTemplate(random);
                }

                // Deep copy the template and re-carve doorways based on neighbors
                int[][][] blocks = deepCopyBlocks(template.getBlocks());
                // Recarving writes into this fresh array only, so the template's own block array
                // keeps its original openings.
                recarveWalls(blocks, doors);

                roomGrid[floor][z][x] = new RoomTemplate(template.getName(), blocks, doors);
            }
        }
    }

    private void placeStaircases() {
        // Try to place one staircase pair between each pair of adjacent floors
        for (int floor = 0; floor < floors - 1; floor++) {
            boolean placed = false;
            // layoutFloor fills every cell, so the null check passes and the first attempt always
            // places the pair. The 50-attempt cap only matters if cells are left empty.
            for (int attempt = 0; attempt < 50 && !placed; attempt++) {
                int x = random.nextInt(gridWidth);
                int z = random.nextInt(gridDepth);

                // Both floors need a room here
                if (roomGrid[floor][z][x] != null && roomGrid[floor + 1][z][x] != null) {
                    // Replace this room with a staircase room
                    int doors = roomGrid[floor][z][x].getDoors();
                    RoomTemplate stairsUp = RoomTemplateRegistry.getStairsUpTemplate(random);
                    int[][][] blocks = deepCopyBlocks(stairsUp.getBlocks());
                    recarveWalls(blocks, doors);
                    roomGrid[floor][z][x] = new RoomTemplate("stairs_up", blocks, doors, true, false);

                    // Also place stairs down on the floor above
                    int doorsAbove = roomGrid[floor + 1][z][x].getDoors();
                    RoomTemplate stairsDown = RoomTemplateRegistry.getStairsDownTemplate(random);
                    int[][][] blocksAbove = deepCopyBlocks(stairsDown.getBlocks());
                    recarveWalls(blocksAbove, doorsAbove);
                    roomGrid[floor + 1][z][x] = new RoomTemplate("stairs_down", blocksAbove, doorsAbove, false, true);

                    placed = true;
                }
            }
        }
    }

    private void buildAllRooms(ServerLevel world) {
        for (int floor = 0; floor < floors; floor++) {
            for (int z = 0; z < gridDepth; z++) {
                for (int x = 0; x < gridWidth; x++) {
                    RoomTemplate room = roomGrid[floor][z][x];
                    if (room != null) {
                        buildRoom(world, floor, x, z, room);
                    }
                }
            }
        }
    }

    private void buildRoom(ServerLevel world, int floor, int gridX, int gridZ, RoomTemplate room) {
        BlockPos roomOrigin = getRoomWorldPos(floor, gridX, gridZ);
        int[][][] blocks = room.getBlocks();

        for (int y = 0; y < RoomTemplate.HEIGHT; y++) {
            for (int rz = 0; rz < RoomTemplate.SIZE; rz++) {
                for (int rx = 0; rx < RoomTemplate.SIZE; rx++) {
                    int role = blocks[y][rz][rx];
                    // A role the palette resolves to null leaves the existing world block in
                    // place.
                    Block block = palette.resolve(role);
                    BlockPos worldPos = roomOrigin.offset(rx, y, rz);

                    if (block != null) {
                        world.setBlockAndUpdate(worldPos, block.defaultBlockState());
                    }

                    // Track valid target positions (ground level floor blocks)
                    if (y == 0 && role == RoomTemplate.FLOOR) {
                        // Valid target: a floor block with two air blocks above it, in the inner part of the room
                        boolean hasHeadroom = blocks[1][rz][rx] == RoomTemplate.AIR
                                && blocks[2][rz][rx] == RoomTemplate.AIR
                                && rx >= 2 && rx <= 5 && rz >= 2 && rz <= 5;
                        // Valid if it's not in a doorway or the spawn area
                        if (hasHeadroom && !isDoorway(rz, rx) && !isSpawnArea(floor, gridX, gridZ, rx, rz)) {
                            // Positions are appended on every build and never cleared, so calling
                            // generate twice yields duplicates.
                            validTargetPositions.add(worldPos);
                        }
                    }
                }
            }
        }

        // Place some torches for lighting
        placeTorch(world, roomOrigin.offset(1, 2, 1));
        placeTorch(world, roomOrigin.offset(6, 2, 1));
        placeTorch(world, roomOrigin.offset(1, 2, 6));
        placeTorch(world, roomOrigin.offset(6, 2, 6));
    }

    private void placeTorch(ServerLevel world, BlockPos pos) {
        // A torch is placed only where the block below it is solid.
        if (!world.getBlockState(pos.below()).isAir()) {
            world.setBlockAndUpdate(pos, Blocks.TORCH.defaultBlockState());
        }
    }

    private boolean isDoorway(int rz, int rx) {
        // Don't include doorway wall blocks as valid targets
        boolean northDoor = rz == 0 && (rx == 3 || rx == 4);
        boolean southDoor = rz == RoomTemplate.SIZE - 1 && (rx == 3 || rx == 4);
        boolean westDoor = rx == 0 && (rz == 3 || rz == 4);
        boolean eastDoor = rx == RoomTemplate.SIZE - 1 && (rz == 3 || rz == 4);
        return northDoor || southDoor || westDoor || eastDoor;
    }

    private boolean isSpawnArea(int floor, int gridX, int gridZ, int rx, int rz) {
        if (floor != 0) return false;
        int cx = gridWidth / 2;
        int cz = gridDepth / 2;
        if (gridX == cx && gridZ == cz) {
            // Safe zone near spawn
            return rx >= 2 && rx <= 5 && rz >= 2 && rz <= 5;
        }
        return false;
    }

    private BlockPos getRoomWorldPos(int floor, int gridX, int gridZ) {
        // Rooms are packed edge to edge with no overlap. Floor 1, cell (2, 3) starts at origin +
        // (16, 6, 24).
        return origin.offset(
                gridX * RoomTemplate.SIZE,
                floor * RoomTemplate.HEIGHT,
                gridZ * RoomTemplate.SIZE
        );
    }

    /**
     * Re-seal the walls and carve doorway openings for the given door mask so rooms are properly connected.
     */
    private void recarveWalls(int[][][] blocks, int doors) {
        // Re-seal all walls first (air → wall)
        for (int y = 1; y < RoomTemplate.HEIGHT - 1; y++) {
            // Only wall layers 1..4 are resealed; the floor (y=0) and ceiling (y=5) layers are
            // left as they are. Resealing must happen before carving, or openings already in the
            // template would stay open in directions with no neighbour.
            for (int i = 0; i < RoomTemplate.SIZE; i++) {
                if (blocks[y][0][i] == RoomTemplate.AIR) blocks[y][0][i] = RoomTemplate.WALL;
                if (blocks[y][RoomTemplate.SIZE - 1][i] == RoomTemplate.AIR) blocks[y][RoomTemplate.SIZE - 1][i] = RoomTemplate.WALL;
                if (blocks[y][i][0] == RoomTemplate.AIR) blocks[y][i][0] = RoomTemplate.WALL;
                if (blocks[y][i][RoomTemplate.SIZE - 1] == RoomTemplate.AIR) blocks[y][i][RoomTemplate.SIZE - 1] = RoomTemplate.WALL;
            }
        }
        // Carve doorways using the shared logic
        RoomTemplate.carveDoorways(blocks, doors);
    }

    private int[][][] deepCopyBlocks(int[][][] source) {
        // The source must be at least 6x8x8, or this throws.
        int[][][] copy = new int[RoomTemplate.HEIGHT][RoomTemplate.SIZE][RoomTemplate.SIZE];
        for (int y = 0; y < RoomTemplate.HEIGHT; y++) {
            for (int z = 0; z < RoomTemplate.SIZE; z++) {
                System.arraycopy(source[y][z], 0, copy[y][z], 0, RoomTemplate.SIZE);
            }
        }
        return copy;
    }

    private int countRooms() {
        int count = 0;
        for (int f = 0; f < floors; f++) {
            for (int z = 0; z < gridDepth; z++) {
                for (int x = 0; x < gridWidth; x++) {
                    if (roomGrid[f][z][x] != null) count++;
                }
            }
        }
        return count;
    }

    public List<BlockPos> getValidTargetPositions() {
        // This is the live internal list, not a copy.
        return validTargetPositions;
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    /**
     * Remove all arena blocks (replace with air).
     */
    public void demolish(ServerLevel world) {
        // Every cell of each room's volume is set to air, including the spawn glowstone and the
        // torches, which lie inside room bounds.
        for (int floor = 0; floor < floors; floor++) {
            for (int z = 0; z < gridDepth; z++) {
                for (int x = 0; x < gridWidth; x++) {
                    if (roomGrid[floor][z][x] != null) {
                        BlockPos roomOrigin = getRoomWorldPos(floor, x, z);
                        for (int y = 0; y < RoomTemplate.HEIGHT; y++) {
                            for (int rz = 0; rz < RoomTemplate.SIZE; rz++) {
                                for (int rx = 0; rx < RoomTemplate.SIZE; rx++) {
                                    BlockPos worldPos = roomOrigin.offset(rx, y, rz);
                                    world.setBlockAndUpdate(worldPos, Blocks.AIR.defaultBlockState());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
