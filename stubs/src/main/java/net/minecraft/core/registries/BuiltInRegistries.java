// Stand-in for Minecraft's BuiltInRegistries (not the game): the code-filled registries; the content classes register themselves into them.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR =
            new MappedRegistry<>(Registries.CHUNK_GENERATOR, null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION =
            new MappedRegistry<>(Registries.VILLAGER_PROFESSION, null);
    public static final Registry<VillagerType> VILLAGER_TYPE = new MappedRegistry<>(Registries.VILLAGER_TYPE, null);

    static {
        // The registries above exist now: make the content classes fill them. Reading a field starts a
        // class's initialisation, or yields null when that class is the one initialising right now.
        // Blocks registers the blocks and their items, then initialises Items at its end (Items needs
        // every Blocks field set), so Items is not touched here.
        Block blocks = Blocks.STONE;
        EntityType<?> entityTypes = EntityType.PIG;
        Object professions = VillagerProfession.NONE;
        Object types = VillagerType.PLAINS;
    }

    private BuiltInRegistries() {
    }

    /** The default value is looked up by id when asked for, since it is registered after the registry is made. */
    private static <T> Registry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        Identifier defaultId = Identifier.fromNamespaceAndPath("minecraft", defaultPath);
        return new MappedRegistry<T>(key, null) {
            @Override
            public T getValue(Identifier id) {
                T value = super.getValue(id);
                return value != null ? value : super.getValue(defaultId);
            }
        };
    }
}
