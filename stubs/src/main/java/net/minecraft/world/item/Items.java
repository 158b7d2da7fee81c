// Stand-in for Minecraft's Items (not the game): the plain items and tools (block items are registered by Blocks).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers the plain items and tools in BuiltInRegistries.ITEM when the class loads, and takes
 * its torch item from Blocks.TORCH. Unlike the game, foods such as apple, bread and cooked_beef
 * get no food properties here, only an id and a stack size.
 */
public final class Items {
    private static final TagKey<Block> PICKAXE = mineable("pickaxe");
    private static final TagKey<Block> AXE = mineable("axe");
    private static final TagKey<Block> SHOVEL = mineable("shovel");
    private static final TagKey<Block> HOE = mineable("hoe");

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item TORCH = Blocks.TORCH.asItem();

    // Tools
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", ToolMaterial.IRON, PICKAXE);
    public static final Item IRON_AXE = tool("iron_axe", ToolMaterial.IRON, AXE);
    public static final Item IRON_SHOVEL = tool("iron_shovel", ToolMaterial.IRON, SHOVEL);
    public static final Item IRON_HOE = tool("iron_hoe", ToolMaterial.IRON, HOE);
    public static final Item GOLDEN_PICKAXE = tool("golden_pickaxe", ToolMaterial.GOLD, PICKAXE);

    // Weapons and armour (one per stack)
    public static final Item IRON_SWORD = single("iron_sword");
    public static final Item BOW = single("bow");
    public static final Item SHIELD = single("shield");
    public static final Item FISHING_ROD = single("fishing_rod");
    public static final Item LEATHER_HELMET = single("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = single("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = single("leather_leggings");
    public static final Item LEATHER_BOOTS = single("leather_boots");
    public static final Item IRON_HELMET = single("iron_helmet");
    public static final Item IRON_CHESTPLATE = single("iron_chestplate");
    public static final Item IRON_LEGGINGS = single("iron_leggings");
    public static final Item IRON_BOOTS = single("iron_boots");

    // Buckets and throwables
    public static final Item WATER_BUCKET = single("water_bucket");
    public static final Item LAVA_BUCKET = single("lava_bucket");
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));

    // Plain items
    public static final Item COMPASS = plain("compass");
    public static final Item FILLED_MAP = plain("filled_map");
    public static final Item STICK = plain("stick");
    public static final Item ARROW = plain("arrow");
    public static final Item WHEAT_SEEDS = plain("wheat_seeds");
    public static final Item MELON_SEEDS = plain("melon_seeds");
    public static final Item PUMPKIN_SEEDS = plain("pumpkin_seeds");
    public static final Item BONE_MEAL = plain("bone_meal");
    public static final Item CARROT = plain("carrot");
    public static final Item POTATO = plain("potato");
    public static final Item APPLE = plain("apple");
    public static final Item GOLDEN_APPLE = plain("golden_apple");
    public static final Item BREAD = plain("bread");
    public static final Item COOKED_BEEF = plain("cooked_beef");
    public static final Item COOKED_PORKCHOP = plain("cooked_porkchop");
    public static final Item COOKED_CHICKEN = plain("cooked_chicken");
    public static final Item BONE = plain("bone");
    public static final Item STRING = plain("string");
    public static final Item FLINT = plain("flint");
    public static final Item CLAY_BALL = plain("clay_ball");
    public static final Item EXPERIENCE_BOTTLE = plain("experience_bottle");

    // Minerals (ore drops and ingots)
    public static final Item COAL = plain("coal");
    public static final Item RAW_IRON = plain("raw_iron");
    public static final Item RAW_COPPER = plain("raw_copper");
    public static final Item RAW_GOLD = plain("raw_gold");
    public static final Item IRON_INGOT = plain("iron_ingot");
    public static final Item GOLD_NUGGET = plain("gold_nugget");
    public static final Item DIAMOND = plain("diamond");
    public static final Item EMERALD = plain("emerald");
    public static final Item REDSTONE = plain("redstone");
    public static final Item LAPIS_LAZULI = plain("lapis_lazuli");
    public static final Item QUARTZ = plain("quartz");
    public static final Item GLOWSTONE_DUST = plain("glowstone_dust");

    private Items() {
    }

    private static Item plain(String path) {
        return register(path, new Item.Properties());
    }

    private static Item single(String path) {
        return register(path, new Item.Properties().stacksTo(1));
    }

    private static Item tool(String path, ToolMaterial material, TagKey<Block> mineable) {
        Item.Properties properties = new Item.Properties();
        // Every tool gets the same attack values, which this stub's ToolMaterial ignores.
        // Correct-tool checks go only by the mineable tag, so GOLDEN_PICKAXE counts as correct for
        // iron or diamond ore here; in the game a gold pickaxe gets no drop from them.
        return register(path, material.applyToolProperties(properties, mineable, 1.0F, -2.8F, 0.0F));
    }

    private static Item register(String path, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    private static TagKey<Block> mineable(String tool) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", "mineable/" + tool));
    }
}
