// Stand-in for Minecraft's Enchantments (not the game): the enchantment key the mod uses and the registry holding it.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("minecraft", "efficiency"));

    private Enchantments() {
    }

    /** A new registry holding minecraft:efficiency, for the host's RegistryAccess. */
    public static Registry<Enchantment> bootstrapRegistry() {
        Registry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT, null);
        Registry.register(registry, EFFICIENCY, new Enchantment());
        return registry;
    }
}
