// Stand-in for Minecraft's ResourceManagerReloadListener (not the game): told the data packs on start and on reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
