// Stand-in for Minecraft's CreativeModeTab (not the game): a type only (tabs are named by key); Output receives the tab's items.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void accept(ItemLike item);
    }
}
