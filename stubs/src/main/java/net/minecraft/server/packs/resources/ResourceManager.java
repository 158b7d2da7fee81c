// Stand-in for Minecraft's ResourceManager (not the game): the data-pack files visible to reload listeners.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** Files under data/<ns>/<directory>/..., keyed by <ns>:<directory>/<rest>; a later pack overrides an earlier one. */
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);
}
