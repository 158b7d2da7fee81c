// Stand-in for Minecraft's ClockTimeMarker (not the game): a type only; markers are named by key.
package net.minecraft.world.clock;

public class ClockTimeMarker {
}
