// Stand-in for Fabric API's FabricCreativeModeTabOutput: what a creative-tab listener adds items to (no tabs in the stand-in).
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public interface FabricCreativeModeTabOutput extends CreativeModeTab.Output {
}
