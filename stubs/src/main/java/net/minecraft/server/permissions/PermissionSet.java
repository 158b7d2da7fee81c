// Stand-in for Minecraft's PermissionSet (not the game): a permission level; the console and operators have all permissions.
package net.minecraft.server.permissions;

public final class PermissionSet {
    public static final PermissionSet NO_PERMISSIONS = new PermissionSet(0);
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet(4);

    private final int level;

    private PermissionSet(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
