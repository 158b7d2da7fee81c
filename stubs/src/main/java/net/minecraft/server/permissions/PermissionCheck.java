// Stand-in for Minecraft's PermissionCheck (not the game): a test on a source's permissions.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionCheck {
    boolean check(PermissionSet permissions);
}
