// Stand-in for Fabric API's ResourceManagerHelper: holds the reload listeners that the stand-in server runs at start and on `reload`.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

    // Listeners live in an event, so EventFactory.resetAll() drops them with every other listener.
    private final Event<ResourceManagerReloadListener> listeners =
            EventFactory.createArrayBacked(ResourceManagerReloadListener.class, array -> manager -> {
                for (ResourceManagerReloadListener listener : array) {
                    listener.onResourceManagerReload(manager);
                }
            });

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        if (listener instanceof ResourceManagerReloadListener reloadListener) {
            listeners.register(reloadListener);
        } else {
            throw new IllegalArgumentException("Stand-in supports synchronous reload listeners only: " + listener.getFabricId());
        }
    }

    /** Stand-in hook for the host: runs every registered listener, in registration order, over the given packs. */
    public void reload(ResourceManager manager) {
        listeners.invoker().onResourceManagerReload(manager);
    }
}
