/*
 * Defines the shop data records and handles shops in the world. It spawns a frozen, named villager
 * on each built hub stall and removes them again, shows a shop's items in chat as clickable buy
 * lines, and carries out a purchase. The shops themselves come from ShopLoader. A villager is
 * linked back to its shop only through its custom name text, which getShopForVillager compares
 * with each shop's display name. Each buy line runs "/oneblock buy <shop id> <index>", matching
 * the shop id and item index that processPurchase takes.
 */
package com.zenreria.hub;

import com.zenreria.OneBlockMod;
import com.zenreria.player.OneBlockState;
import com.zenreria.player.PlayerOneBlockData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class ShopManager {
    // Shops are configurable via data packs at data/<ns>/shops/<id>.json.
    // See ShopLoader and ShopDefinition.

    public record ShopItem(String name, Item item, int quantity, int price) {}

    /**
     * The stall field orders shops in the loaded list, and the position of an entry in items is
     * the index used by the buy command.
     */
    public record ShopDefinition(String id, int stall, String displayName, ChatFormatting nameColor,
                                  ResourceKey<VillagerProfession> profession, List<ShopItem> items) {}

    public static List<ShopDefinition> getShops() {
        return ShopLoader.getShops();
    }

    public static void spawnShopVillagers(ServerLevel world, BlockPos hubCenter) {
        // Remove existing shop villagers around the hub first, then spawn one
        // for each built stall that has a shop.
        despawnShopVillagers(world, hubCenter);

        int spawned = 0;
        // Stall index i is paired with the i-th shop in ShopLoader's sorted order, not with each
        // shop's stall field; for example, with 3 shops and stalls 0 to 5 built, only stalls 0, 1
        // and 2 get villagers.
        for (int stall : HubGenerator.builtStallIndices(hubCenter)) {
            if (stall >= getShops().size()) continue;
            spawnShopVillager(world, getStallCenter(hubCenter, stall), getShops().get(stall));
            spawned++;
        }
        OneBlockMod.LOGGER.info("Spawned {} shop villagers at hub {}", spawned, hubCenter);
    }

    /**
     * Despawns shop villagers within 22 blocks of the given hub center,
     * matched by their shop display-name custom names.
     */
    public static void despawnShopVillagers(ServerLevel world, BlockPos hubCenter) {
        // Takes a one-block box at the center and grows it by 22 on every side, so the search
        // covers a 45-block cube.
        AABB hubBox = new AABB(hubCenter).inflate(22);
        List<Villager> villagers = world.getEntitiesOfClass(Villager.class, hubBox);
        int removed = 0;
        for (Villager v : villagers) {
            // Only villagers whose custom name equals the display name of a currently loaded shop
            // are removed; if a reload renames a shop, villagers carrying the old name no longer
            // match.
            if (getShopForVillager(v) != null) {
                v.discard();
                removed++;
            }
        }
        OneBlockMod.LOGGER.info("Removed {} of {} villagers found at the old hub {}",
                removed, villagers.size(), hubCenter);
    }

    private static void spawnShopVillager(ServerLevel world, BlockPos pos, ShopDefinition shop) {
        Villager villager = new Villager(EntityType.VILLAGER, world);
        // Places the villager at the block's center and one block up, so it stands on top of the
        // stall block.
        villager.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        villager.setCustomName(Component.literal(shop.displayName)
                .withStyle(shop.nameColor, ChatFormatting.BOLD));
        villager.setCustomNameVisible(true);
        villager.setInvulnerable(true);
        // Disabling AI, making it invulnerable and requiring persistence keep the villager in
        // place and stop it from being killed or despawned; silencing it stops its ambient sounds.
        villager.setNoAi(true);
        villager.setPersistenceRequired();
        villager.setSilent(true);

        // VillagerData takes registry holders, not resource keys
        try {
            Holder.Reference<VillagerProfession> professionHolder = BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(shop.profession);
            Holder.Reference<VillagerType> typeHolder = BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS);
            // A failed lookup is only logged; the villager keeps its default profession and type
            // and is still spawned.
            villager.setVillagerData(villager.getVillagerData()
                    .withProfession(professionHolder)
                    .withType(typeHolder));
        } catch (Exception e) {
            OneBlockMod.LOGGER.warn("Could not set villager profession for shop {}: {}", shop.id, e.getMessage());
        }

        world.addFreshEntity(villager);
    }

    public static void sendShopMenu(ServerPlayer player, ShopDefinition shop) {
        player.sendSystemMessage(Component.empty());
        player.sendSystemMessage(Component.literal("=== ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(shop.displayName)
                        .withStyle(shop.nameColor, ChatFormatting.BOLD))
                .append(Component.literal(" ===")
                        .withStyle(ChatFormatting.DARK_GRAY)));
        player.sendSystemMessage(Component.empty());

        // The loop index i becomes the item index in the buy command, so it matches the position
        // that processPurchase reads.
        for (int i = 0; i < shop.items.size(); i++) {
            ShopItem si = shop.items.get(i);
            // Clickable buy line
            Component line = Component.literal("  ")
                    .append(Component.literal("[Buy] ")
                            .withStyle(Style.EMPTY
                                    .withColor(ChatFormatting.GREEN)
                                    .withBold(true)
                                    .withClickEvent(new ClickEvent.RunCommand("/oneblock buy " + shop.id + " " + i))
                            ))
                    .append(Component.literal(si.name)
                            .withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" — ")
                            .withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(si.price + " OneCoins")
                            .withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(line);
        }
        player.sendSystemMessage(Component.empty());
        player.sendSystemMessage(Component.literal("  Click [Buy] to purchase. Your balance: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal("use /oneblock balance")
                        .withStyle(ChatFormatting.YELLOW)));
    }

    public static Component processPurchase(
            ServerPlayer player, String shopId, int itemIndex,
            PlayerOneBlockData playerData, OneBlockState state
    ) {
        // The shop is looked up by id in the current list on every call, so a purchase made after
        // a reload that removed the shop returns "Unknown shop."
        ShopDefinition shop = getShops().stream()
                .filter(s -> s.id.equals(shopId))
                .findFirst()
                .orElse(null);

        if (shop == null) {
            return Component.literal("Unknown shop.").withStyle(ChatFormatting.RED);
        }
        // Rejects indexes outside the range 0 to items.size() - 1, such as one that was typed by
        // hand or left over from before a reload.
        if (itemIndex < 0 || itemIndex >= shop.items.size()) {
            return Component.literal("Invalid item.").withStyle(ChatFormatting.RED);
        }

        ShopItem shopItem = shop.items.get(itemIndex);

        // A price equal to the balance is allowed; for example, with 50 coins a 50-coin item goes
        // through and leaves the balance at 0.
        if (playerData.getCurrency() < shopItem.price) {
            return Component.literal("Not enough OneCoins! You need ")
                    .withStyle(ChatFormatting.RED)
                    .append(Component.literal(shopItem.price + " OneCoins")
                            .withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(" but have ")
                            .withStyle(ChatFormatting.RED))
                    .append(Component.literal("" + playerData.getCurrency())
                            .withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(".")
                            .withStyle(ChatFormatting.RED));
        }

        // The currency is taken before the item is created, and the shared state is marked dirty
        // so that the new balance is saved.
        playerData.spendCurrency(shopItem.price);
        state.setDirty();

        ItemStack stack = new ItemStack(shopItem.item, shopItem.quantity);
        // If the inventory cannot take the stack, it is dropped at the player's position instead.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        return Component.literal("Purchased ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(shopItem.name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" for ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(shopItem.price + " OneCoins").withStyle(ChatFormatting.GOLD))
                .append(Component.literal("!").withStyle(ChatFormatting.GREEN));
    }

    /**
     * Compares the plain text of the custom name, so the color and bold styles added at spawn do
     * not affect the match; if two shops share a display name, the first one in list order is
     * returned.
     */
    public static ShopDefinition getShopForVillager(Villager villager) {
        Component name = villager.getCustomName();
        if (name == null) return null;
        String nameStr = name.getString();
        for (ShopDefinition shop : getShops()) {
            if (nameStr.equals(shop.displayName)) return shop;
        }
        return null;
    }

    private static BlockPos getStallCenter(BlockPos hubCenter, int index) {
        return HubGenerator.stallCenter(hubCenter, index);
    }
}
