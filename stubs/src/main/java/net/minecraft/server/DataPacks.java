// Stand-in for Minecraft's data-pack resource manager (not the game): data/<ns>/... from the classpath (folders or jars), then <runDir>/world/datapacks/*/data.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The packs in load order; for the same file a later pack wins. */
final class DataPacks implements ResourceManager {
    /** Jars opened once per JVM and kept open, so that Resources handed out stay readable. */
    private static final Map<Path, FileSystem> JARS = new HashMap<>();

    private final List<Path> roots;

    private DataPacks(List<Path> roots) {
        this.roots = roots;
    }

    static DataPacks open(Path runDir) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = DataPacks.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    addRoot(roots, Path.of(url.toURI()));
                } else if (url.getProtocol().equals("jar")) {
                    String spec = url.getPath();
                    int bang = spec.indexOf("!/");
                    if (bang > 0) {
                        addRoot(roots, jarRoot(Path.of(URI.create(spec.substring(0, bang)))));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the data packs on the classpath", e);
        }
        // Jars built without directory entries are not found by getResources("data"): look at the class path too.
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                addRoot(roots, path.resolve("data"));
            } else if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
                addRoot(roots, jarRoot(path));
            }
        }
        Path packs = runDir.resolve("world").resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                // Every folder under world/datapacks is loaded, in name order, with or without a
                // pack.mcmeta, and zip files are skipped. The game also loads zipped packs,
                // requires pack.mcmeta, and enables and orders packs by the list saved with the
                // world.
                list.filter(Files::isDirectory).sorted().forEach(pack -> addRoot(roots, pack.resolve("data")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new DataPacks(List.copyOf(roots));
    }

    private static void addRoot(Set<Path> roots, Path data) {
        if (data == null || !Files.isDirectory(data)) {
            return;
        }
        if (data.getFileSystem() == FileSystems.getDefault()) {
            try {
                data = data.toRealPath();
            } catch (IOException e) {
                return;
            }
        }
        roots.add(data);
    }

    private static Path jarRoot(Path jar) {
        synchronized (JARS) {
            try {
                Path key = jar.toRealPath();
                FileSystem fs = JARS.get(key);
                if (fs == null) {
                    fs = FileSystems.newFileSystem(key);
                    JARS.put(key, fs);
                }
                return fs.getPath("/data");
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Override
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> result = new LinkedHashMap<>();
        list(directory).forEach((id, file) -> {
            if (filter.test(id)) {
                result.put(id, new Resource(file));
            }
        });
        return result;
    }

    /** Every file under data/<ns>/<directory>/ of every pack, keyed <ns>:<directory>/<rest>, sorted by id. */
    Map<Identifier, Path> list(String directory) {
        Map<String, Identifier> ids = new TreeMap<>();
        Map<Identifier, Path> files = new HashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                    String namespace = fileName(nsDir);
                    Path dir = nsDir.resolve(directory);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            String rest = dir.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.fromNamespaceAndPath(namespace, directory + "/" + rest);
                            ids.put(id.toString(), id);
                            files.put(id, file);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read data pack " + root, e);
            }
        }
        Map<Identifier, Path> sorted = new LinkedHashMap<>();
        for (Identifier id : ids.values()) {
            sorted.put(id, files.get(id));
        }
        return sorted;
    }

    /** Every pack's copy of one file, in load order (tags merge them). */
    List<Path> getAll(Identifier id) {
        List<Path> found = new ArrayList<>();
        for (Path root : roots) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                found.add(file);
            }
        }
        return found;
    }

    private static String fileName(Path path) {
        String name = path.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
