// Stand-in for Minecraft's ClockTimeMarkers (not the game): the time marker the mod moves the clock to.
package net.minecraft.world.clock;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ClockTimeMarkers {
    public static final ResourceKey<ClockTimeMarker> NOON = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "clock_time_marker")),
            Identifier.fromNamespaceAndPath("minecraft", "noon"));

    private ClockTimeMarkers() {
    }
}
