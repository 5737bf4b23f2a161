// Stand-in for Minecraft's server-side connection (host, not available here): what the server sent a player's client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Host side: the payloads this connection carried to the client. */
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    /** Host side: the client end of this connection, where a client runs in this process. */
    public Consumer<CustomPacketPayload> client;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** The launcher's clients are modded clients of this same build, so they have every channel registered for them. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return PayloadRegistrar.toClient(type.id()) != null; }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        if (client != null) client.accept(payload);
    }
}
