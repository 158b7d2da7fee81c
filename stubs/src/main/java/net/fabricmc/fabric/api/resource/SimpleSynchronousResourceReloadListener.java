// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: an id plus a synchronous reload over the data packs.
package net.fabricmc.fabric.api.resource;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, ResourceManagerReloadListener {
}
