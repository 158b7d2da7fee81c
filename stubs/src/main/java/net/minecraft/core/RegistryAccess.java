// Stand-in for Minecraft's RegistryAccess (not the game): registries by registry key; starts with the built-in ones, the host adds the dynamic ones.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import java.util.HashMap;
import java.util.Map;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        registries.put(Registries.BLOCK, BuiltInRegistries.BLOCK);
        registries.put(Registries.ITEM, BuiltInRegistries.ITEM);
        registries.put(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        registries.put(Registries.CHUNK_GENERATOR, BuiltInRegistries.CHUNK_GENERATOR);
        registries.put(Registries.VILLAGER_PROFESSION, BuiltInRegistries.VILLAGER_PROFESSION);
        registries.put(Registries.VILLAGER_TYPE, BuiltInRegistries.VILLAGER_TYPE);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<T>) registry;
    }

    /** Adds (or replaces) the registry for a key. */
    public <T> void add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
    }
}
