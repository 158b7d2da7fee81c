// Stand-in for Minecraft's DamageSource (not the game): the cause of a death, carried by events only.
package net.minecraft.world.damagesource;

public class DamageSource {
}
