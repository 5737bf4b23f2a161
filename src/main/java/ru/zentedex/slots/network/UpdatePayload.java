/*
 * Sends one compound tag of state from server to client, where ClientHandler reads it.
 */
package ru.zentedex.slots.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.client.ClientHandler;

/** Server -> client: state data as a compound tag. */
public record UpdatePayload(CompoundTag data) implements CustomPacketPayload {
    public static final Type<UpdatePayload> TYPE = new Type<>(WsSlots.id("update"));

    /**
     * The codec maps the NBT tag codec straight onto the record, so the tag is the whole payload
     * with no other fields.
     */
    public static final StreamCodec<ByteBuf, UpdatePayload> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(UpdatePayload::new, UpdatePayload::data);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Handled only on the client. */
    static void handle(UpdatePayload payload, IPayloadContext context) {
        // The update is deferred onto the client's main thread before ClientHandler sees the data.
        context.enqueueWork(() -> ClientHandler.onUpdate(payload.data()));
    }
}
