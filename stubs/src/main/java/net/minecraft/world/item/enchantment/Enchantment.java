// Stand-in for Minecraft's Enchantment (not the game): a registry value with no behaviour; stacks only remember which ones they carry.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    Enchantment() {
    }
}
