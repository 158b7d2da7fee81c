// Stand-in for Minecraft's ServerPlayer (not the game): a player on the server, with a connection, a game mode and a respawn point.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

/** Starts with 20 health, 20 food, in survival. The host sets {@link #connection} and adds the player to a level. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Only changes which level the player belongs to; the levels' player lists are the host's (or teleportTo's) job. */
    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** overlay = true shows it on the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, overlay));
        }
    }

    /**
     * Moves the player, into another level if {@code level} is not its own (leaving the old level's
     * players and joining the new one's). Coordinates and angles named in {@code relatives} are offsets.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        double newX = relatives.contains(Relative.X) ? getX() + x : x;
        double newY = relatives.contains(Relative.Y) ? getY() + y : y;
        double newZ = relatives.contains(Relative.Z) ? getZ() + z : z;
        float newYRot = relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float newXRot = relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        ServerLevel from = level();
        if (from != level) {
            from.removePlayer(this);
            level.addPlayer(this);
        }
        snapTo(newX, newY, newZ, newYRot, newXRot);
        return true;
    }

    /** Returns false if the player already had that mode. */
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** The respawn point, or null for the world spawn. */
    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    /** sendMessage is ignored (the game would tell the player that the respawn point was set). */
    public void setRespawnPosition(RespawnConfig respawnConfig, boolean sendMessage) {
        this.respawnConfig = respawnConfig;
    }

    /** Where the player respawns, and whether that holds even if the block there is gone. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
