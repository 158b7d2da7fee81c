// Stand-in for Minecraft's WorldClocks (not the game): the overworld clock key and the registry holding it.
package net.minecraft.world.clock;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
    public static final ResourceKey<WorldClock> OVERWORLD =
            ResourceKey.create(Registries.WORLD_CLOCK, Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private WorldClocks() {
    }

    /** A new registry holding minecraft:overworld, for the host's RegistryAccess. */
    public static Registry<WorldClock> bootstrapRegistry() {
        Registry<WorldClock> registry = new MappedRegistry<>(Registries.WORLD_CLOCK, null);
        Registry.register(registry, OVERWORLD, new WorldClock());
        return registry;
    }
}
