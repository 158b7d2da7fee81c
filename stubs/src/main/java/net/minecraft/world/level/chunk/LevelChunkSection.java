// Stand-in for Minecraft's LevelChunkSection (not the game): one 16-block-high slice of a chunk, holding its biomes only.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class LevelChunkSection {
    private final PalettedContainer<Holder<Biome>> biomes;

    public LevelChunkSection(PalettedContainer<Holder<Biome>> biomes) {
        this.biomes = biomes;
    }

    public PalettedContainerRO<Holder<Biome>> getBiomes() {
        return biomes;
    }
}
