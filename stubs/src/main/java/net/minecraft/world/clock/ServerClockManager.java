// Stand-in for Minecraft's ServerClockManager (not the game): per world clock, the last time marker moved to and whether it is paused.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** Time does not run in the stand-in, so a clock is only the marker it was last moved to and a paused flag. */
public class ServerClockManager {
    private final Map<Holder<WorldClock>, ResourceKey<ClockTimeMarker>> markers = new HashMap<>();
    private final Set<Holder<WorldClock>> paused = new HashSet<>();

    public boolean moveToTimeMarker(Holder<WorldClock> clock, ResourceKey<ClockTimeMarker> marker) {
        markers.put(clock, marker);
        return true;
    }

    public void setPaused(Holder<WorldClock> clock, boolean paused) {
        if (paused) {
            this.paused.add(clock);
        } else {
            this.paused.remove(clock);
        }
    }
}
