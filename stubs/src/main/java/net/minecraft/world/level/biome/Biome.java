// Stand-in for Minecraft's Biome (not the game): the climate values the host reads from biome JSON.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final float downfall;
    private final boolean hasPrecipitation;

    public Biome(float temperature, float downfall, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.hasPrecipitation = hasPrecipitation;
    }
}
