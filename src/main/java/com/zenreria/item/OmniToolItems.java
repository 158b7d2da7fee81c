/*
 * Defines five tiers of a tool item and registers each under the oneblock namespace as soon as the
 * class is initialized. Every tier gets the same tool component, which mines the blocks in one
 * shared block tag at its material's speed and carries the same attack values, so the tiers differ
 * only through their ToolMaterial. initialize() hooks the vanilla Tools & Utilities creative tab
 * so all five appear there. Calling it also forces class initialization, which is what performs
 * the registrations.
 */
package com.zenreria.item;

import com.zenreria.OneBlockMod;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;

/**
 * Registers tiered Omni Tool items.
 *
 * Each tier mines the blocks in the "oneblock:mineable/omni_tool" tag and uses
 * sword-like attack stats.
 */
public class OmniToolItems {

    /**
     * Declared above the item constants because static fields initialize in source order.
     * register() reads this tag, so moving it below them would pass null.
     */
    public static final TagKey<Block> OMNI_TOOL_MINEABLE = TagKey.create(Registries.BLOCK,
        Identifier.fromNamespaceAndPath("oneblock", "mineable/omni_tool"));

    private static final float SWORD_ATTACK_DAMAGE = 3.0F;
    private static final float SWORD_ATTACK_SPEED = -2.4F;

    public static final Item STONE_OMNI_TOOL = register("stone_omni_tool", ToolMaterial.STONE, SWORD_ATTACK_DAMAGE, SWORD_ATTACK_SPEED,
        new Item.Properties());

    public static final Item IRON_OMNI_TOOL = register("iron_omni_tool", ToolMaterial.IRON, SWORD_ATTACK_DAMAGE, SWORD_ATTACK_SPEED,
        new Item.Properties());
    public static final Item GOLD_OMNI_TOOL = register("gold_omni_tool", ToolMaterial.GOLD, SWORD_ATTACK_DAMAGE, SWORD_ATTACK_SPEED,
        new Item.Properties());
    public static final Item DIAMOND_OMNI_TOOL = register("diamond_omni_tool", ToolMaterial.DIAMOND, SWORD_ATTACK_DAMAGE, SWORD_ATTACK_SPEED,
        new Item.Properties());
    /**
     * fireResistant() keeps the dropped netherite item from burning in fire or lava, unlike the
     * other four tiers.
     */
    public static final Item NETHERITE_OMNI_TOOL = register("netherite_omni_tool", ToolMaterial.NETHERITE, SWORD_ATTACK_DAMAGE, SWORD_ATTACK_SPEED,
        new Item.Properties().fireResistant());

    private static Item register(String path, ToolMaterial material, float attackDamage, float attackSpeed, Item.Properties settings) {
        Identifier id = Identifier.fromNamespaceAndPath("oneblock", path);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The item's id must be on the properties before the Item constructor runs.
        settings.setId(key);

        // Tool component: mines the omni tool tag with this material's speed, plus attack modifiers.
        material.applyToolProperties(settings, OMNI_TOOL_MINEABLE, attackDamage, attackSpeed, 0.0F);

        Item item = new Item(settings);
        // Registry.register hands back the item it stored, so each constant holds the same
        // instance the registry knows.
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    public static void initialize() {
        // Add tiered tools to the Tools & Utilities creative tab
        ResourceKey<CreativeModeTab> toolsTab = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
            Identifier.parse("minecraft:tools_and_utilities"));
        // The listener adds entries to the tab in the order they are accepted, so the tools are
        // listed from stone through netherite.
        CreativeModeTabEvents.modifyOutputEvent(toolsTab).register(output -> {
            output.accept(STONE_OMNI_TOOL);
            output.accept(IRON_OMNI_TOOL);
            output.accept(GOLD_OMNI_TOOL);
            output.accept(DIAMOND_OMNI_TOOL);
            output.accept(NETHERITE_OMNI_TOOL);
        });

        OneBlockMod.LOGGER.info("Registered Omni Tool items");
    }
}
