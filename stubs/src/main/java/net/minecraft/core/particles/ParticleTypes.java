// Stand-in for Minecraft's ParticleTypes (not the game): the three particle kinds the mod shows.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = create("happy_villager");
    public static final SimpleParticleType END_ROD = create("end_rod");
    public static final SimpleParticleType FLAME = create("flame");

    private ParticleTypes() {
    }

    private static SimpleParticleType create(String path) {
        return new SimpleParticleType(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
