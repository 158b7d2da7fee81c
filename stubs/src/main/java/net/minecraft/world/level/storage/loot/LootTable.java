// Stand-in for Minecraft's LootTable (not the game): a type only; chests keep the key of their loot table.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
