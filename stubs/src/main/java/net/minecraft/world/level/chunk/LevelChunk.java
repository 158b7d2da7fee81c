// Stand-in for Minecraft's LevelChunk (not the game): a 16x16 column's biome sections; its blocks live in the ServerLevel.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class LevelChunk {
    private final ChunkPos pos;
    private final int minQuartY;
    private final LevelChunkSection[] sections;

    /** One section per 16 blocks of the level's height, biomes filled from the generator's biome source. */
    public LevelChunk(ServerLevel level, ChunkPos pos) {
        this.pos = pos;
        this.minQuartY = level.getMinY() >> 2;
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        int quartX = pos.x() << 2;
        int quartZ = pos.z() << 2;
        this.sections = new LevelChunkSection[(level.getHeight() + 15) >> 4];
        for (int i = 0; i < sections.length; i++) {
            PalettedContainer<Holder<Biome>> biomes = null;
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    for (int x = 0; x < 4; x++) {
                        Holder<Biome> biome = source.getNoiseBiome(quartX + x, minQuartY + (i << 2) + y, quartZ + z, sampler);
                        if (biomes == null) {
                            biomes = new PalettedContainer<>(biome);
                        } else {
                            biomes.set(x, y, z, biome);
                        }
                    }
                }
            }
            sections[i] = new LevelChunkSection(biomes);
        }
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The biome at quart (4-block) coordinates; x and z are taken within this chunk, y is clamped to the sections. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        int cell = qy - minQuartY;
        int section = Math.max(0, Math.min(sections.length - 1, cell >> 2));
        int y = Math.max(0, Math.min(3, cell - (section << 2)));
        return sections[section].getBiomes().get(qx & 3, y, qz & 3);
    }
}
