// Stand-in for NeoForge's PayloadRegistrar (host, not available here): keeps each payload's codec and handler by direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    /**
     * Returns this registrar unchanged, whereas NeoForge's optional gives a copy whose payloads
     * are marked optional.
     */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Entry<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Entry<>(version, codec, handler));
        return this;
    }

    public static Entry<?> toClient(ResourceLocation id) { return TO_CLIENT.get(id); }
    public static Entry<?> toServer(ResourceLocation id) { return TO_SERVER.get(id); }
}
