// Stand-in for Fabric API's EventFactory: array-backed events, plus a reset of every listener for restarts in one JVM.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private static final List<Event<?>> EVENTS = new ArrayList<>();

    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        Event<T> event = new Event<>(type, invokerFactory);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        return event;
    }

    /** Stand-in: drops every registered listener, so the host can initialise the mod again. */
    public static void resetAll() {
        synchronized (EVENTS) {
            for (Event<?> event : EVENTS) {
                event.clear();
            }
        }
    }
}
