// Stand-in for Minecraft's server-side connection (host, not available here): what the server sent a player's client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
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

    /** Host side: a payload from the client end, carried over the wire to the server's handler for it, on behalf of this player. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void receive(T payload) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.toServer(payload.type().id());
        entry.handler().handle(PacketDistributor.travel(payload, entry), () -> player);
    }

    /**
     * Moves the player at once, unlike Minecraft, which also sends the client a position packet
     * and waits for it to confirm.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.moveTo(x, y, z, yRot, xRot); }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        if (client != null) client.accept(payload);
    }
}
