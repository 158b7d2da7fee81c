// Stand-in for Minecraft's ToolMaterial (not the game): tool tiers; a tool mines exactly the blocks of its mineable tag (no tier limits).
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public enum ToolMaterial {
    STONE,
    IRON,
    GOLD,
    DIAMOND,
    NETHERITE;

    /** Makes the properties a tool (one per stack) that mines the blocks in mineable; the attack values are not used. */
    public Item.Properties applyToolProperties(Item.Properties properties, TagKey<Block> mineable, float attackDamage,
                                               float attackSpeed, float disableBlockingSeconds) {
        properties.mineable = mineable;
        properties.maxStackSize = 1;
        return properties;
    }
}
