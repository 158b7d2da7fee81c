// Stand-in for Fabric's FabricLoader: only the config folder, which the stand-in server sets to <runDir>/config.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path configDir = Path.of("config");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Stand-in hook for the host: where getConfigDir points. */
    public static void setConfigDir(Path dir) {
        configDir = dir;
    }
}
