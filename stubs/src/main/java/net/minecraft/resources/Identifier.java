// Stand-in for Minecraft's Identifier (not the game): a checked "namespace:path" pair with value equality.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!valid(namespace, false)) {
            // A bad id throws IllegalArgumentException here, but Minecraft throws its own
            // identifier exception type.
            throw new IllegalArgumentException("Bad namespace in id: " + namespace + ":" + path);
        }
        if (!valid(path, true)) {
            throw new IllegalArgumentException("Bad path in id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or a bare "path" (or ":path") meaning the minecraft namespace. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new Identifier("minecraft", text);
        }
        String namespace = colon == 0 ? "minecraft" : text.substring(0, colon);
        return new Identifier(namespace, text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    private static boolean valid(String text, boolean slashAllowed) {
        // Here an empty namespace or path is refused, while Minecraft's character checks accept an
        // empty one.
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'
                    || (slashAllowed && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
