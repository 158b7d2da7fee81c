// Stand-in for Minecraft's NameAndId (not the game): a player's id and name, as kept in the op list.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.getId(), profile.getName());
    }
}
