/*
 * Reads shop definitions from the data packs on each data reload, turning each JSON file into a
 * ShopDefinition with its item list, name color and villager profession. The shops are kept in a
 * static list that callers read through getShops. register must run so that the reload listener
 * calls load. load rebuilds the list from scratch, skipping files that fail to parse and items
 * whose ids are unknown. The list is ordered by stall number and then by id, and ShopManager
 * indexes into that order by stall.
 */
package com.zenreria.hub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenreria.OneBlockMod;
import com.zenreria.hub.ShopManager.ShopDefinition;
import com.zenreria.hub.ShopManager.ShopItem;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Loads shop definitions from data pack JSON files at data/&lt;ns&gt;/shops/&lt;id&gt;.json.
 */
public class ShopLoader {
    /**
     * One shared parser, used only to read each file into a JsonObject.
     */
    private static final Gson GSON = new Gson();
    private static final String SHOP_DIR = "shops";

    /**
     * Rebuilt completely on every reload; readers only ever receive copies through getShops.
     */
    private static final List<ShopDefinition> shops = new ArrayList<>();

    public static void register() {
        ResourceManagerHelper.get(PackType.SERVER_DATA)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public Identifier getFabricId() {
                        // Identifies this listener to Fabric's reload system.
                        return Identifier.fromNamespaceAndPath("oneblock", SHOP_DIR);
                    }

                    @Override
                    public void onResourceManagerReload(ResourceManager manager) {
                        ShopLoader.load(manager);
                    }
                });
    }

    public static void load(ResourceManager manager) {
        // Cleared first so that shops removed from the data packs disappear after a reload instead
        // of lingering.
        shops.clear();
        // Matches JSON files under the shops folder in every namespace's data directory.
        Map<Identifier, Resource> found = manager.listResources(SHOP_DIR, id -> id.getPath().endsWith(".json"));

        for (Map.Entry<Identifier, Resource> entry : found.entrySet()) {
            ShopDefinition shop = loadShop(entry.getKey(), entry.getValue());
            if (shop != null) {
                shops.add(shop);
                OneBlockMod.LOGGER.info("Loaded shop '{}' with {} items", shop.displayName(), shop.items().size());
            }
        }

        // Shops with no stall field were given Integer.MAX_VALUE, so they sort after all numbered
        // ones; ties are broken by id, so the order does not depend on map iteration order.
        shops.sort(Comparator.comparingInt(ShopDefinition::stall)
                .thenComparing(ShopDefinition::id));
        OneBlockMod.LOGGER.info("Loaded {} shops", shops.size());
    }

    /**
     * Any exception is caught here, and the whole file is skipped by returning null. This includes
     * a missing required field such as id, display_name, items or an item's price, as well as an
     * item id that cannot be parsed.
     */
    private static ShopDefinition loadShop(Identifier resourcePath, Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);

            String id = json.get("id").getAsString();
            // The optional fields get defaults here and below: stall becomes Integer.MAX_VALUE,
            // name_color becomes white, profession becomes none, and an item's quantity becomes 1.
            int stall = json.has("stall") ? json.get("stall").getAsInt() : Integer.MAX_VALUE;
            String displayName = json.get("display_name").getAsString();
            String colorName = json.has("name_color") ? json.get("name_color").getAsString() : "white";
            ChatFormatting nameColor = parseColor(colorName);
            String professionStr = json.has("profession") ? json.get("profession").getAsString() : "none";
            @SuppressWarnings("deprecation")
            ResourceKey<VillagerProfession> profession = parseProfession(professionStr);

            List<ShopItem> items = new ArrayList<>();
            JsonArray itemsArray = json.getAsJsonArray("items");
            for (JsonElement elem : itemsArray) {
                JsonObject itemJson = elem.getAsJsonObject();
                String itemId = itemJson.get("item").getAsString();
                String name = itemJson.get("name").getAsString();
                int quantity = itemJson.has("quantity") ? itemJson.get("quantity").getAsInt() : 1;
                int price = itemJson.get("price").getAsInt();

                // The item registry returns air for an unknown id instead of null, so air is
                // treated as unknown unless the file asked for minecraft:air explicitly.
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
                if (item == Items.AIR && !itemId.equals("minecraft:air")) {
                    OneBlockMod.LOGGER.warn("Unknown item '{}' in shop '{}', skipping", itemId, id);
                    continue;
                }
                // Items keep their file order, and an item's position in this list is the index
                // used later for buying.
                items.add(new ShopItem(name, item, quantity, price));
            }

            return new ShopDefinition(id, stall, displayName, nameColor, profession, items);
        } catch (Exception e) {
            OneBlockMod.LOGGER.error("Failed to load shop from {}", resourcePath, e);
            return null;
        }
    }

    private static ChatFormatting parseColor(String name) {
        // Names are matched case-insensitively, and any name not listed, including a misspelling,
        // falls back to white.
        return switch (name.toLowerCase()) {
            case "white" -> ChatFormatting.WHITE;
            case "gold" -> ChatFormatting.GOLD;
            case "green" -> ChatFormatting.GREEN;
            case "aqua" -> ChatFormatting.AQUA;
            case "red" -> ChatFormatting.RED;
            case "light_purple" -> ChatFormatting.LIGHT_PURPLE;
            case "yellow" -> ChatFormatting.YELLOW;
            case "blue" -> ChatFormatting.BLUE;
            case "dark_purple" -> ChatFormatting.DARK_PURPLE;
            case "dark_green" -> ChatFormatting.DARK_GREEN;
            case "dark_aqua" -> ChatFormatting.DARK_AQUA;
            case "dark_red" -> ChatFormatting.DARK_RED;
            case "gray" -> ChatFormatting.GRAY;
            default -> ChatFormatting.WHITE;
        };
    }

    @SuppressWarnings("deprecation")
    private static ResourceKey<VillagerProfession> parseProfession(String name) {
        // Professions are looked up the same way: case-insensitively, with any unknown name giving
        // the none profession.
        return switch (name.toLowerCase()) {
            case "mason" -> VillagerProfession.MASON;
            case "farmer" -> VillagerProfession.FARMER;
            case "toolsmith" -> VillagerProfession.TOOLSMITH;
            case "cleric" -> VillagerProfession.CLERIC;
            case "cartographer" -> VillagerProfession.CARTOGRAPHER;
            case "librarian" -> VillagerProfession.LIBRARIAN;
            case "weaponsmith" -> VillagerProfession.WEAPONSMITH;
            case "nitwit" -> VillagerProfession.NITWIT;
            case "butcher" -> VillagerProfession.BUTCHER;
            case "fletcher" -> VillagerProfession.FLETCHER;
            case "armorer" -> VillagerProfession.ARMORER;
            case "shepherd" -> VillagerProfession.SHEPHERD;
            case "leatherworker" -> VillagerProfession.LEATHERWORKER;
            case "fisherman" -> VillagerProfession.FISHERMAN;
            default -> VillagerProfession.NONE;
        };
    }

    public static List<ShopDefinition> getShops() {
        // Returns an unmodifiable snapshot, so callers cannot change the list, and a later reload
        // does not alter a copy that has already been taken.
        return List.copyOf(shops);
    }
}
