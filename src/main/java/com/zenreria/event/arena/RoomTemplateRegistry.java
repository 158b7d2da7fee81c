/*
 * Builds a fixed set of room layouts as 3D arrays of palette indices, indexed [y][z][x], plus five
 * block themes that turn those indices into real blocks. Class loading fills the template lists
 * once through registerTemplates. Callers then pick a layout with one of the getters and a theme
 * with getRandomPalette, and call resolve on each cell. Stair rooms sit in the shared list as well
 * as in their own one-entry lists, so the general getters filter them out by their stair flags.
 */
package com.zenreria.event.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registry of dungeon room templates and themed block palettes.
 * Templates use palette indices; themes map indices to actual blocks.
 */
public class RoomTemplateRegistry {

    /**
     * Holds every template, stair rooms included. It is filled only during class initialization
     * and is read by the random getters afterwards.
     */
    private static final List<RoomTemplate> TEMPLATES = new ArrayList<>();
    /**
     * This list and the next each hold exactly one template, so the Random draw in their getters
     * always lands on index 0.
     */
    private static final List<RoomTemplate> STAIR_UP_TEMPLATES = new ArrayList<>();
    private static final List<RoomTemplate> STAIR_DOWN_TEMPLATES = new ArrayList<>();
    /**
     * Built with List.of, so getPalettes hands callers a list they cannot modify.
     */
    private static final List<ThemePalette> PALETTES;

    static {
        // The three list fields are initialized before this block because they are declared above
        // it. registerTemplates adds to them, so those declarations must stay before the block or
        // they would still be null here.
        registerTemplates();
        PALETTES = List.of(
            new ThemePalette("Stone Dungeon",
                Blocks.COBBLESTONE, Blocks.STONE_BRICKS, Blocks.STONE, Blocks.CHISELED_STONE_BRICKS, Blocks.MOSSY_COBBLESTONE),

            new ThemePalette("Nether Fortress",
                Blocks.NETHER_BRICKS, Blocks.NETHERRACK, Blocks.NETHER_BRICKS, Blocks.NETHER_BRICK_FENCE, Blocks.SOUL_SAND),

            new ThemePalette("Deep Dark",
                Blocks.DEEPSLATE_TILES, Blocks.DEEPSLATE, Blocks.DEEPSLATE_BRICKS, Blocks.CHISELED_DEEPSLATE, Blocks.SCULK),

            new ThemePalette("End City",
                Blocks.PURPUR_BLOCK, Blocks.END_STONE_BRICKS, Blocks.PURPUR_BLOCK, Blocks.PURPUR_PILLAR, Blocks.END_STONE),

            new ThemePalette("Ice Palace",
                Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.PACKED_ICE, Blocks.ICE, Blocks.SNOW_BLOCK)
        );
    }

    /**
     * A themed palette mapping template indices to actual block types.
     */
    public record ThemePalette(String name, Block wall, Block floor, Block ceiling, Block pillar, Block accent) {
        /**
         * Resolves a template index to an actual block.
         */
        public Block resolve(int paletteIndex) {
            // Maps the five RoomTemplate constants to the record's components. Any other index
            // returns null, which callers must treat as placing no block.
            return switch (paletteIndex) {
                case RoomTemplate.WALL -> wall;
                case RoomTemplate.FLOOR -> floor;
                case RoomTemplate.CEILING -> ceiling;
                case RoomTemplate.PILLAR -> pillar;
                case RoomTemplate.ACCENT -> accent;
                default -> null; // No block
            };
        }
    }

    public static ThemePalette getRandomPalette(Random random) {
        // Uniform pick among the five themes: nextInt(5) gives 0 to 4.
        return PALETTES.get(random.nextInt(PALETTES.size()));
    }

    public static List<ThemePalette> getPalettes() {
        return PALETTES;
    }

    private static void registerTemplates() {
        TEMPLATES.add(makeEmpty());
        TEMPLATES.add(makePillarRoom());
        TEMPLATES.add(makePitRoom());
        TEMPLATES.add(makePlatformRoom());
        TEMPLATES.add(makeLCorridor());
        TEMPLATES.add(makeTJunction());
        TEMPLATES.add(makeOpenHall());
        TEMPLATES.add(makeDeadEnd());

        RoomTemplate stairsUp = makeStairsUp();
        TEMPLATES.add(stairsUp);
        STAIR_UP_TEMPLATES.add(stairsUp);

        RoomTemplate stairsDown = makeStairsDown();
        TEMPLATES.add(stairsDown);
        STAIR_DOWN_TEMPLATES.add(stairsDown);
    }

    /**
     * Returns a random non-stair room template.
     */
    public static RoomTemplate getRandomTemplate(Random random) {
        // Rebuilt on every call. With the current registrations it keeps the eight non-stair
        // templates, so each has a 1 in 8 chance.
        List<RoomTemplate> nonStair = TEMPLATES.stream()
            .filter(t -> !t.hasStairsUp() && !t.hasStairsDown())
            .toList();
        return nonStair.get(random.nextInt(nonStair.size()));
    }

    /**
     * Returns a safe room template (no pit, no stairs).
     */
    public static RoomTemplate getSafeTemplate(Random random) {
        // Excludes the pit room by its name string, so renaming "pit" in makePitRoom would let it
        // through. With the current registrations seven templates remain.
        List<RoomTemplate> safe = TEMPLATES.stream()
            .filter(t -> !t.hasStairsUp() && !t.hasStairsDown())
            .filter(t -> !t.getName().equals("pit"))
            .toList();
        return safe.get(random.nextInt(safe.size()));
    }

    public static RoomTemplate getStairsUpTemplate(Random random) {
        return STAIR_UP_TEMPLATES.get(random.nextInt(STAIR_UP_TEMPLATES.size()));
    }

    public static RoomTemplate getStairsDownTemplate(Random random) {
        return STAIR_DOWN_TEMPLATES.get(random.nextInt(STAIR_DOWN_TEMPLATES.size()));
    }

    // ================================================================
    // Template definitions (block values are palette indices)
    // ================================================================

    /** 0: Empty room with doorways */
    private static RoomTemplate makeEmpty() {
        // The doorway mask passed to carveDoorways is also stored in the template. Keep the two in
        // step when editing any of these methods.
        int[][][] b = RoomTemplate.makeEmptyRoom();
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_ALL);
        return new RoomTemplate("empty", b, RoomTemplate.DOOR_ALL);
    }

    /** 1: Pillar room — four central columns */
    private static RoomTemplate makePillarRoom() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Columns fill layers y 1 to 4 at (z,x) = (2,2), (2,5), (5,2) and (5,5), leaving layer 0
        // as floor.
        for (int y = 1; y < 5; y++) {
            b[y][2][2] = RoomTemplate.PILLAR;
            b[y][2][5] = RoomTemplate.PILLAR;
            b[y][5][2] = RoomTemplate.PILLAR;
            b[y][5][5] = RoomTemplate.PILLAR;
        }
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_ALL);
        return new RoomTemplate("pillars", b, RoomTemplate.DOOR_ALL);
    }

    /** 2: Hole room — 4x4 drop in center floor */
    private static RoomTemplate makePitRoom() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Clears the floor layer y 0 over z and x 2 to 5, sixteen cells in all.
        for (int z = 2; z <= 5; z++) {
            for (int x = 2; x <= 5; x++) {
                b[0][z][x] = RoomTemplate.AIR;
            }
        }
        // Accent blocks beside the pit
        b[0][1][2] = RoomTemplate.ACCENT;
        // The four accents sit on the floor row just outside the hole, at z 1 and z 6 for x 2 and
        // x 5.
        b[0][1][5] = RoomTemplate.ACCENT;
        b[0][6][2] = RoomTemplate.ACCENT;
        b[0][6][5] = RoomTemplate.ACCENT;

        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_ALL);
        return new RoomTemplate("pit", b, RoomTemplate.DOOR_ALL);
    }

    /** 3: Platform room — raised center */
    private static RoomTemplate makePlatformRoom() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Sets a 2x2 patch of floor one layer up, at z and x 3 to 4.
        for (int z = 3; z <= 4; z++) {
            for (int x = 3; x <= 4; x++) {
                b[1][z][x] = RoomTemplate.FLOOR;
            }
        }
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_ALL);
        return new RoomTemplate("platform", b, RoomTemplate.DOOR_ALL);
    }

    /** 4: L-shaped corridor */
    private static RoomTemplate makeLCorridor() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Fills the block z 1 to 3, x 4 to 6 solid on layers 1 to 4, leaving an L-shaped open area
        // joined by the south and west doorways.
        for (int y = 1; y < 5; y++) {
            for (int z = 1; z <= 3; z++)
                for (int x = 4; x <= 6; x++) b[y][z][x] = RoomTemplate.WALL;
        }
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_SOUTH | RoomTemplate.DOOR_WEST);
        return new RoomTemplate("l_corridor", b, RoomTemplate.DOOR_SOUTH | RoomTemplate.DOOR_WEST);
    }

    /** 5: T-junction */
    private static RoomTemplate makeTJunction() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Walls off z 1 to 2 across x 2 to 5 on layers 1 to 4, so the remaining space links the
        // three doorways in a T.
        for (int y = 1; y < 5; y++) {
            for (int z = 1; z <= 2; z++)
                for (int x = 2; x <= 5; x++) b[y][z][x] = RoomTemplate.WALL;
        }
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_EAST | RoomTemplate.DOOR_SOUTH | RoomTemplate.DOOR_WEST);
        return new RoomTemplate("t_junction", b, RoomTemplate.DOOR_EAST | RoomTemplate.DOOR_SOUTH | RoomTemplate.DOOR_WEST);
    }

    /** 6: Open hall with four accent corners */
    private static RoomTemplate makeOpenHall() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Accents sit on layer 1 at the (z,x) pairs formed from 1 and 6.
        b[1][1][1] = RoomTemplate.ACCENT;
        b[1][1][6] = RoomTemplate.ACCENT;
        b[1][6][1] = RoomTemplate.ACCENT;
        b[1][6][6] = RoomTemplate.ACCENT;
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_ALL);
        return new RoomTemplate("open_hall", b, RoomTemplate.DOOR_ALL);
    }

    /** 7: Dead end alcove with a single doorway */
    private static RoomTemplate makeDeadEnd() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // A 2x2 face of accents, two layers high (y 1 to 2), at z 1, x 3 to 4. Only the south
        // doorway is carved.
        b[1][1][3] = RoomTemplate.ACCENT;
        b[1][1][4] = RoomTemplate.ACCENT;
        b[2][1][3] = RoomTemplate.ACCENT;
        b[2][1][4] = RoomTemplate.ACCENT;
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_SOUTH);
        return new RoomTemplate("dead_end", b, RoomTemplate.DOOR_SOUTH);
    }

    /** Stairs up — rising ramp with an opening in the ceiling */
    private static RoomTemplate makeStairsUp() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Each step climbs one layer and moves one z forward. Step 0 gives floor at y 1, z 2 and
        // step 3 gives y 4, z 5, for x 3 to 4. The guard never fails for steps 0 to 3.
        for (int step = 0; step < 4; step++) {
            int y = 1 + step;
            int z = 2 + step;
            if (y < 5 && z < 7) {
                for (int x = 3; x <= 4; x++) {
                    b[y][z][x] = RoomTemplate.FLOOR;
                    // Clears everything above each step up to layer 4 so the ramp has headroom.
                    // For the top step at y 4 the loop starts at 5 and does nothing.
                    for (int ay = y + 1; ay < 5; ay++) b[ay][z][x] = RoomTemplate.AIR;
                }
            }
        }
        // Opens layer 5 at z 5 to 6, x 3 to 4, directly above the top step at z 5.
        for (int z = 5; z <= 6; z++)
            for (int x = 3; x <= 4; x++) b[5][z][x] = RoomTemplate.AIR;
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_SOUTH);
        // The last two arguments set the stairs-up flag, which keeps this room out of the
        // non-stair getters.
        return new RoomTemplate("stairs_up", b, RoomTemplate.DOOR_SOUTH, true, false);
    }

    /** Stairs down — descending ramp with an opening in the floor */
    private static RoomTemplate makeStairsDown() {
        int[][][] b = RoomTemplate.makeEmptyRoom();
        // Opens the floor layer at z 5..6, x 3..4, at the ramp's low end and over the ceiling
        // opening of the stairs-up room below.
        for (int z = 5; z <= 6; z++)
            for (int x = 3; x <= 4; x++) b[0][z][x] = RoomTemplate.AIR;
        for (int step = 0; step < 4; step++) {
            // The ramp runs the other way. Step 0 places floor at y 4, z 2 and step 3 at y 1, z 5,
            // so the low end is at z 5, the first row of the floor hole. The guard never fails for
            // steps 0 to 3.
            int y = 4 - step;
            int z = 2 + step;
            if (y >= 1 && z < 7) {
                for (int x = 3; x <= 4; x++) b[y][z][x] = RoomTemplate.FLOOR;
            }
        }
        RoomTemplate.carveDoorways(b, RoomTemplate.DOOR_SOUTH);
        // The last two arguments set the stairs-down flag, which keeps this room out of the
        // non-stair getters.
        return new RoomTemplate("stairs_down", b, RoomTemplate.DOOR_SOUTH, false, true);
    }
}
