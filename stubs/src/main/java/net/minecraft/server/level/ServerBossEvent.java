// Stand-in for Minecraft's ServerBossEvent (not the game): a boss bar that sends its changes to the players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {

    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    /** Shows the bar to the player (an ADD packet), unless they already see it. */
    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            player.connection.send(packet(ClientboundBossEventPacket.Operation.ADD));
        }
    }

    /** Hides the bar from the player (a REMOVE packet), if they saw it. */
    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.connection.send(packet(ClientboundBossEventPacket.Operation.REMOVE));
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            removePlayer(player);
        }
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        broadcastUpdate();
    }

    @Override
    public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcastUpdate();
        }
    }

    @Override
    public void setColor(BossBarColor color) {
        if (!Objects.equals(color, this.color)) {
            super.setColor(color);
            broadcastUpdate();
        }
    }

    private void broadcastUpdate() {
        ClientboundBossEventPacket update = packet(ClientboundBossEventPacket.Operation.UPDATE);
        for (ServerPlayer player : players) {
            player.connection.send(update);
        }
    }

    private ClientboundBossEventPacket packet(ClientboundBossEventPacket.Operation operation) {
        return new ClientboundBossEventPacket(operation, id, name, progress, color, overlay);
    }
}
