// Stand-in for Minecraft's VillagerType (not the game): the villager type key, registered in BuiltInRegistries.VILLAGER_TYPE.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class VillagerType {
    /**
     * Only plains is registered, unlike the game's seven types.
     */
    public static final ResourceKey<VillagerType> PLAINS = register("plains");

    private VillagerType() {
    }

    private static ResourceKey<VillagerType> register(String path) {
        ResourceKey<VillagerType> key =
                ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.fromNamespaceAndPath("minecraft", path));
        Registry.register(BuiltInRegistries.VILLAGER_TYPE, key, new VillagerType());
        return key;
    }
}
