// Stand-in for Minecraft's WorldClock (not the game): a registry value naming a clock; the time itself lives in the server's clock manager.
package net.minecraft.world.clock;

public class WorldClock {
    WorldClock() {
    }
}
