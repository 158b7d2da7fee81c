// Stand-in for Fabric's ModInitializer: the main entrypoint the stand-in server calls at start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
