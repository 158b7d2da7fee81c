// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the game): a player's connection with no network behind it.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@link #send} applies each packet to the player's {@link ClientView} and prints chat on the server's
 * console: {@code [to NAME] text}, action bar texts as {@code [bar NAME] text} when they change.
 */
public class ServerGamePacketListenerImpl {

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final ClientView view = new ClientView();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        Component barBefore = view.actionBar();
        String barTextBefore = barBefore == null ? null : ClientView.text(barBefore);
        view.apply(packet);
        if (packet instanceof ClientboundSystemChatPacket chat && !chat.overlay()) {
            server.print("[to " + name() + "] " + ClientView.text(chat.content()));
        } else if (packet instanceof ClientboundSystemChatPacket || packet instanceof ClientboundSetActionBarTextPacket) {
            String bar = ClientView.text(view.actionBar());
            if (!bar.equals(barTextBefore)) {
                server.print("[bar " + name() + "] " + bar);
            }
        }
    }

    public ClientView view() {
        return view;
    }

    private String name() {
        return player.getName().getString();
    }
}
