// Stand-in for NeoForge's PacketDistributor (host, not available here): encodes a payload through its StreamCodec
// over a real buffer and hands the decoded copy to the connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        player.connection.send(travel(payload, PayloadRegistrar.toClient(payload.type().id())));
        for (CustomPacketPayload p : more) player.connection.send(travel(p, PayloadRegistrar.toClient(p.type().id())));
    }

    /** From the client in this process to the integrated server's handler, with the local player's server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        net.minecraft.client.Minecraft.getInstance().getConnection().send(payload);
        for (CustomPacketPayload p : more) net.minecraft.client.Minecraft.getInstance().getConnection().send(p);
    }

    /** Encodes and decodes the payload as the wire would; unregistered payloads can't be sent. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T travel(T payload, PayloadRegistrar.Entry<?> entry) {
        if (entry == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) entry.codec();
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        return copy;
    }
}
