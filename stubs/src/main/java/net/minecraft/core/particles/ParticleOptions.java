// Stand-in for Minecraft's ParticleOptions (not the game): what a particle packet carries.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
