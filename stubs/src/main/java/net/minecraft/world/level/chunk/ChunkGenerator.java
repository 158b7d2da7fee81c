// Stand-in for Minecraft's ChunkGenerator (not the game): gives the block of every position never set, and the biome source.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** The block a level holds at a position nobody has set. */
    public abstract BlockState getBaseBlock(int x, int y, int z);

    /** The codec registered for this generator's type in BuiltInRegistries.CHUNK_GENERATOR. */
    protected abstract MapCodec<? extends ChunkGenerator> codec();
}
