// Stand-in for Minecraft's Climate (not the game): only the Sampler type, which carries nothing here.
package net.minecraft.world.level.biome;

public final class Climate {

    private Climate() {
    }

    /** The stand-in biome sources do not use climate noise; the sampler is only passed along. */
    public static final class Sampler {
    }
}
