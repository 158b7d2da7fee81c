// Stand-in for Minecraft's Blocks (not the game): the block table (shape, tool, drop), registered with their block items and mineable tags.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every block when the class loads. register turns the flag bits into a Block, FallingBlock
 * or StairBlock with one fixed shape and drop, plus a BlockItem unless NO_ITEM is set. The static
 * block then fills the four mineable tags and loads Items. Unlike the game, which loads block tags
 * from data packs, each tag here holds exactly the blocks that carry the matching flag.
 */
public final class Blocks {
    // Flag bits (read by Block too). A block without FULL and without a shape has no collision.
    static final int FULL = 1;           // full cube: collision shape is Shapes.block()
    static final int PICKAXE = 1 << 1;   // in minecraft:mineable/pickaxe
    static final int AXE = 1 << 2;       // in minecraft:mineable/axe
    static final int SHOVEL = 1 << 3;    // in minecraft:mineable/shovel
    static final int HOE = 1 << 4;       // in minecraft:mineable/hoe
    static final int TOOL = 1 << 5;      // drops only when mined with the correct tool
    static final int NO_ITEM = 1 << 6;   // no block item
    static final int NO_DROP = 1 << 7;   // drops nothing
    static final int FALLS = 1 << 8;     // a FallingBlock
    static final int STAIRS = 1 << 9;    // a StairBlock
    static final int CONTAINER = 1 << 10; // has a RandomizableContainerBlockEntity
    static final int WATER_FLUID = 1 << 11;
    static final int LAVA_FLUID = 1 << 12;
    static final int IS_AIR = 1 << 13;

    private static final int ROCK = FULL | PICKAXE | TOOL;
    private static final int WOOD = FULL | AXE;
    private static final int SOIL = FULL | SHOVEL;

    private static final VoxelShape SLAB = Shapes.box(0, 0, 0, 1, 0.5, 1);
    private static final VoxelShape STAIR = SLAB; // stand-in: only the lower half of a stair
    private static final VoxelShape CARPET = Shapes.box(0, 0, 0, 1, 0.0625, 1);
    private static final VoxelShape FENCE = Shapes.box(0.375, 0, 0.375, 0.625, 1.5, 0.625);
    private static final VoxelShape WALL = Shapes.box(0.25, 0, 0.25, 0.75, 1.5, 0.75);
    private static final VoxelShape CHEST_BOX = Shapes.box(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375);
    private static final VoxelShape LANTERN_BOX = Shapes.box(0.3125, 0, 0.3125, 0.6875, 0.5625, 0.6875);
    private static final VoxelShape ROD = Shapes.box(0.375, 0, 0.375, 0.625, 1, 0.625);
    private static final VoxelShape DRIPSTONE = Shapes.box(0.3125, 0, 0.3125, 0.6875, 1, 0.6875);
    private static final VoxelShape POT = Shapes.box(0.3125, 0, 0.3125, 0.6875, 0.375, 0.6875);
    private static final VoxelShape PATH = Shapes.box(0, 0, 0, 1, 0.9375, 1);
    private static final VoxelShape SINKING = Shapes.box(0, 0, 0, 1, 0.875, 1);

    // Air and fluids
    public static final Block AIR = register("air", IS_AIR | NO_ITEM);
    public static final Block WATER = register("water", WATER_FLUID | NO_ITEM);

    // Stone family
    public static final Block STONE = register("stone", ROCK, "cobblestone");
    public static final Block COBBLESTONE = register("cobblestone", ROCK);
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", ROCK);
    public static final Block SMOOTH_STONE = register("smooth_stone", ROCK);
    public static final Block STONE_BRICKS = register("stone_bricks", ROCK);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", ROCK);
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", ROCK);
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", ROCK);
    public static final Block GRANITE = register("granite", ROCK);
    public static final Block DIORITE = register("diorite", ROCK);
    public static final Block ANDESITE = register("andesite", ROCK);
    public static final Block POLISHED_ANDESITE = register("polished_andesite", ROCK);
    public static final Block TUFF = register("tuff", ROCK);
    public static final Block DEEPSLATE = register("deepslate", ROCK, "cobbled_deepslate");
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", ROCK);
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", ROCK);
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", ROCK);
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", ROCK);
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", ROCK);
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", DRIPSTONE, PICKAXE);
    public static final Block BRICKS = register("bricks", ROCK);
    public static final Block OBSIDIAN = register("obsidian", ROCK);
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", ROCK);
    public static final Block BEDROCK = register("bedrock", FULL | NO_DROP);
    public static final Block BARRIER = register("barrier", FULL | NO_DROP);

    // Slabs, stairs, walls, fences
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", SLAB, PICKAXE | TOOL);
    public static final Block QUARTZ_SLAB = register("quartz_slab", SLAB, PICKAXE | TOOL);
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", SLAB, AXE);
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", STAIR, STAIRS | PICKAXE | TOOL);
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", WALL, PICKAXE | TOOL);
    /**
     * Fences and walls get only their centre post; in the game the collision shape grows arms
     * toward connected neighbours.
     */
    public static final Block OAK_FENCE = register("oak_fence", FENCE, AXE);
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", FENCE, PICKAXE | TOOL);

    // Ores and mineral blocks
    public static final Block COAL_ORE = register("coal_ore", ROCK, "coal");
    public static final Block IRON_ORE = register("iron_ore", ROCK, "raw_iron");
    /**
     * Ores drop a single item here, because Block.getDrops always makes one stack. In the game,
     * copper ore gives 2 to 5 raw copper, redstone ore 4 or 5 redstone and lapis ore 4 to 9 lapis
     * lazuli.
     */
    public static final Block COPPER_ORE = register("copper_ore", ROCK, "raw_copper");
    public static final Block GOLD_ORE = register("gold_ore", ROCK, "raw_gold");
    public static final Block REDSTONE_ORE = register("redstone_ore", ROCK, "redstone");
    public static final Block LAPIS_ORE = register("lapis_ore", ROCK, "lapis_lazuli");
    public static final Block DIAMOND_ORE = register("diamond_ore", ROCK, "diamond");
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", ROCK, "quartz");
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", ROCK, "gold_nugget");
    public static final Block GOLD_BLOCK = register("gold_block", ROCK);
    public static final Block LODESTONE = register("lodestone", ROCK);

    // Dirt, sand and gravel
    public static final Block GRASS_BLOCK = register("grass_block", SOIL, "dirt");
    public static final Block DIRT = register("dirt", SOIL);
    public static final Block COARSE_DIRT = register("coarse_dirt", SOIL);
    public static final Block DIRT_PATH = register("dirt_path", PATH, SHOVEL, "dirt");
    /**
     * Clay yields one clay ball per break here; the game gives four.
     */
    public static final Block CLAY = register("clay", SOIL, "clay_ball");
    public static final Block SAND = register("sand", SOIL | FALLS);
    /**
     * Gravel always drops itself here; in the game it sometimes drops flint instead.
     */
    public static final Block GRAVEL = register("gravel", SOIL | FALLS);
    /**
     * Snow block drops itself here; the game gives four snowballs.
     */
    public static final Block SNOW_BLOCK = register("snow_block", SOIL | TOOL);
    public static final Block MOSS_BLOCK = register("moss_block", FULL | HOE);

    // Wood
    public static final Block OAK_LOG = register("oak_log", WOOD);
    public static final Block SPRUCE_LOG = register("spruce_log", WOOD);
    public static final Block BIRCH_LOG = register("birch_log", WOOD);
    public static final Block DARK_OAK_LOG = register("dark_oak_log", WOOD);
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", WOOD);
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", WOOD);
    public static final Block OAK_PLANKS = register("oak_planks", WOOD);
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", WOOD);
    /**
     * Leaves drop nothing here; in the game they sometimes drop saplings, sticks or, for oak,
     * apples.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", FULL | HOE | NO_DROP);
    public static final Block BOOKSHELF = register("bookshelf", WOOD);
    public static final Block CRAFTING_TABLE = register("crafting_table", WOOD);
    public static final Block CHEST = register("chest", CHEST_BOX, AXE | CONTAINER);
    public static final Block BARREL = register("barrel", WOOD | CONTAINER);

    // Plants (no collision)
    public static final Block SHORT_GRASS = register("short_grass", NO_DROP);
    public static final Block FERN = register("fern", NO_DROP);
    public static final Block DANDELION = register("dandelion", 0);
    public static final Block POPPY = register("poppy", 0);
    public static final Block BLUE_ORCHID = register("blue_orchid", 0);
    public static final Block ALLIUM = register("allium", 0);
    public static final Block AZURE_BLUET = register("azure_bluet", 0);
    public static final Block OXEYE_DAISY = register("oxeye_daisy", 0);
    public static final Block CORNFLOWER = register("cornflower", 0);
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", 0);
    public static final Block OAK_SAPLING = register("oak_sapling", 0);
    public static final Block SUGAR_CANE = register("sugar_cane", 0);
    /**
     * This block has no item and no drop id, so Block.getDrops gives nothing here; the game drops
     * the flower pot and the poppy.
     */
    public static final Block POTTED_POPPY = register("potted_poppy", POT, NO_ITEM);
    public static final Block PUMPKIN = register("pumpkin", WOOD);

    // Light sources and decoration
    public static final Block TORCH = register("torch", 0);
    public static final Block LANTERN = register("lantern", LANTERN_BOX, PICKAXE | TOOL);
    public static final Block END_ROD = register("end_rod", ROD, 0);
    /**
     * Glowstone gives one glowstone dust here; the game gives 2 to 4.
     */
    public static final Block GLOWSTONE = register("glowstone", FULL, "glowstone_dust");
    public static final Block SEA_LANTERN = register("sea_lantern", FULL);
    public static final Block GLASS = register("glass", FULL | NO_DROP);
    public static final Block SLIME_BLOCK = register("slime_block", FULL);
    public static final Block ICE = register("ice", FULL | PICKAXE | NO_DROP);
    public static final Block PACKED_ICE = register("packed_ice", FULL | PICKAXE | NO_DROP);
    public static final Block BLUE_ICE = register("blue_ice", FULL | PICKAXE | NO_DROP);

    // Carpets
    public static final Block WHITE_CARPET = register("white_carpet", CARPET, 0);
    public static final Block ORANGE_CARPET = register("orange_carpet", CARPET, 0);
    public static final Block YELLOW_CARPET = register("yellow_carpet", CARPET, 0);
    public static final Block PURPLE_CARPET = register("purple_carpet", CARPET, 0);
    public static final Block BLUE_CARPET = register("blue_carpet", CARPET, 0);
    public static final Block GREEN_CARPET = register("green_carpet", CARPET, 0);
    public static final Block RED_CARPET = register("red_carpet", CARPET, 0);

    // Nether
    public static final Block NETHERRACK = register("netherrack", ROCK);
    public static final Block NETHER_BRICKS = register("nether_bricks", ROCK);
    public static final Block SOUL_SAND = register("soul_sand", SINKING, SHOVEL);
    public static final Block SOUL_SOIL = register("soul_soil", SOIL);
    public static final Block BASALT = register("basalt", ROCK);
    public static final Block BLACKSTONE = register("blackstone", ROCK);
    public static final Block MAGMA_BLOCK = register("magma_block", ROCK);
    public static final Block QUARTZ_BLOCK = register("quartz_block", ROCK);
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", ROCK);

    // End and deep dark
    public static final Block END_STONE = register("end_stone", ROCK);
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", ROCK);
    public static final Block PURPUR_BLOCK = register("purpur_block", ROCK);
    public static final Block PURPUR_PILLAR = register("purpur_pillar", ROCK);
    public static final Block SCULK = register("sculk", FULL | HOE);

    static {
        bindToolTag("mineable/pickaxe", PICKAXE);
        bindToolTag("mineable/axe", AXE);
        bindToolTag("mineable/shovel", SHOVEL);
        bindToolTag("mineable/hoe", HOE);
        // Every Blocks field is set now, so Items (which reads them) may initialise.
        Item items = Items.AIR;
    }

    private Blocks() {
    }

    private static Block register(String path, int flags) {
        return register(path, (flags & FULL) != 0 ? Shapes.block() : Shapes.empty(), flags, null);
    }

    private static Block register(String path, int flags, String drop) {
        return register(path, (flags & FULL) != 0 ? Shapes.block() : Shapes.empty(), flags, drop);
    }

    private static Block register(String path, VoxelShape shape, int flags) {
        return register(path, shape, flags, null);
    }

    private static Block register(String path, VoxelShape shape, int flags, String drop) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        Identifier dropId = drop == null ? null : Identifier.fromNamespaceAndPath("minecraft", drop);
        Block block;
        if ((flags & FALLS) != 0) {
            block = new FallingBlock(shape, flags, dropId);
        } else if ((flags & STAIRS) != 0) {
            block = new StairBlock(shape, flags, dropId);
        } else {
            block = new Block(shape, flags, dropId);
        }
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        if ((flags & NO_ITEM) == 0) {
            Item.Properties properties = new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id));
            block.item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, properties));
        }
        return block;
    }

    private static void bindToolTag(String path, int flag) {
        List<Block> members = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            if ((block.flags & flag) != 0) {
                members.add(block);
            }
        }
        BuiltInRegistries.BLOCK.bindTag(
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path)), members);
    }
}
