// Stand-in for Minecraft's BiomeTags (not the game): the biome tag the mod tests; its members come from the host.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN =
            TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", "is_ocean"));

    private BiomeTags() {
    }
}
