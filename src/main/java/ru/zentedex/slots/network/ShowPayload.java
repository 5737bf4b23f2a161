/*
 * Tells clients what show data belongs to the block at a given position, passing both to the
 * spectator code. The tag's contents are not fixed here; whatever keys the server puts in arrive
 * unchanged.
 */
package ru.zentedex.slots.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.client.Spectators;

/** Server -> client: show data for the block at a position. */
public record ShowPayload(BlockPos pos, CompoundTag show) implements CustomPacketPayload {
    public static final Type<ShowPayload> TYPE = new Type<>(WsSlots.id("show"));

    /**
     * The position is encoded first with BlockPos's own codec, then the compound tag, matching the
     * record's constructor order.
     */
    public static final StreamCodec<ByteBuf, ShowPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ShowPayload::pos,
            ByteBufCodecs.COMPOUND_TAG, ShowPayload::show,
            ShowPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ShowPayload payload, IPayloadContext context) {
        // The spectator update runs on the client's main thread, not the network thread.
        context.enqueueWork(() -> Spectators.onShow(payload.pos(), payload.show()));
    }
}
