// Stand-in for Minecraft's SimpleParticleType (not the game): a particle kind without options, printed as its id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class SimpleParticleType implements ParticleOptions {
    private final Identifier id;

    SimpleParticleType(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
