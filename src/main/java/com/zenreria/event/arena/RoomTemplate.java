package com.zenreria.event.arena;

/**
 * Room template definition.
 * Each room is an 8x6x8 block array (width × height × depth).
 *
 * Block legend:
 *   0 = AIR
 *   1 = WALL
 *   2 = FLOOR
 *   3 = CEILING
 *   4 = PILLAR
 *   5 = ACCENT
 *
 * Doorways are marked by setting wall blocks to AIR.
 *
 * Layout indexed as: blocks[y][z][x]
 *   y = height (0 = floor, 5 = ceiling top)
 *   z = depth  (0 = north wall, 7 = south wall)
 *   x = width  (0 = west wall, 7 = east wall)
 */
public class RoomTemplate {

    public static final int SIZE = 8;
    public static final int HEIGHT = 6;

    // Doorway direction flags
    public static final int DOOR_NORTH = 0x01;  // z = 0
    /**
     * Each direction has its own bit, so masks combine with | and DOOR_ALL sets all four.
     */
    public static final int DOOR_EAST  = 0x02;  // x = 7
    public static final int DOOR_SOUTH = 0x04;  // z = 7
    public static final int DOOR_WEST  = 0x08;  // x = 0
    public static final int DOOR_ALL   = 0x0F;

    // Block type constants
    public static final int AIR = 0;
    public static final int WALL = 1;
    public static final int FLOOR = 2;
    public static final int CEILING = 3;
    public static final int PILLAR = 4;
    public static final int ACCENT = 5;

    private final String name;
    /**
     * Holds the array passed in, and getBlocks hands out this same array. Writes through either
     * reference change this template.
     */
    private final int[][][] blocks;  // [y][z][x]
    private final int doors;         // bitmask of available doorways

    // Special room flags
    private final boolean hasStairsUp;
    private final boolean hasStairsDown;

    public RoomTemplate(String name, int[][][] blocks, int doors, boolean hasStairsUp, boolean hasStairsDown) {
        this.name = name;
        this.blocks = blocks;
        this.doors = doors;
        this.hasStairsUp = hasStairsUp;
        this.hasStairsDown = hasStairsDown;
    }

    public RoomTemplate(String name, int[][][] blocks, int doors) {
        this(name, blocks, doors, false, false);
    }

    public String getName() { return name; }
    public int[][][] getBlocks() { return blocks; }
    public int getDoors() { return doors; }
    public boolean hasStairsUp() { return hasStairsUp; }
    public boolean hasStairsDown() { return hasStairsDown; }
    /**
     * Given a mask of several directions, returns true if any one of them is open.
     */
    public boolean hasDoor(int direction) { return (doors & direction) != 0; }

    /**
     * Creates a blank empty room shell with floor, ceiling, and walls.
     * Doors are NOT carved — call carveDoorways() after setting the doors bitmask.
     */
    public static int[][][] makeEmptyRoom() {
        int[][][] b = new int[HEIGHT][SIZE][SIZE];
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < SIZE; z++) {
                for (int x = 0; x < SIZE; x++) {
                    // The floor and ceiling layers fill whole, edges included. Walls only occupy
                    // y=1..4, leaving a 6x6 air interior.
                    if (y == 0) {
                        b[y][z][x] = FLOOR;
                    } else if (y == HEIGHT - 1) {
                        b[y][z][x] = CEILING;
                    } else if (x == 0 || x == SIZE - 1 || z == 0 || z == SIZE - 1) {
                        b[y][z][x] = WALL;
                    } else {
                        b[y][z][x] = AIR;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Carves open doorways in the wall blocks based on the doors bitmask.
     * Each doorway is 2 wide, 3 tall (y=1..3, at x=3..4 or z=3..4).
     */
    public static void carveDoorways(int[][][] b, int doors) {
        // Columns and rows 3..4 are the centre two of 8. Only y=1..3 are opened, so the wall at
        // y=4 stays above each doorway. Bits outside DOOR_ALL are ignored, and carving twice
        // changes nothing further.
        if ((doors & DOOR_NORTH) != 0) {
            for (int y = 1; y <= 3; y++) {
                b[y][0][3] = AIR;
                b[y][0][4] = AIR;
            }
        }
        if ((doors & DOOR_SOUTH) != 0) {
            for (int y = 1; y <= 3; y++) {
                b[y][SIZE - 1][3] = AIR;
                b[y][SIZE - 1][4] = AIR;
            }
        }
        if ((doors & DOOR_WEST) != 0) {
            for (int y = 1; y <= 3; y++) {
                b[y][3][0] = AIR;
                b[y][4][0] = AIR;
            }
        }
        if ((doors & DOOR_EAST) != 0) {
            for (int y = 1; y <= 3; y++) {
                b[y][3][SIZE - 1] = AIR;
                b[y][4][SIZE - 1] = AIR;
            }
        }
    }
}
