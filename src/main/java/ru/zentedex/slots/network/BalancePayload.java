/*
 * Sends a player's current balance and the amount it just changed by from server to client, where
 * the HUD shows both.
 */
package ru.zentedex.slots.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.client.BalanceHud;

/** Server -> client: balance and its change for the HUD. */
public record BalancePayload(long balance, long delta) implements CustomPacketPayload {
    public static final Type<BalancePayload> TYPE = new Type<>(WsSlots.id("balance"));

    /**
     * Both longs use variable-length encoding, so small balances and deltas take few bytes on the
     * wire.
     */
    public static final StreamCodec<ByteBuf, BalancePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BalancePayload::balance,
            ByteBufCodecs.VAR_LONG, BalancePayload::delta,
            BalancePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(BalancePayload payload, IPayloadContext context) {
        // The HUD update is queued onto the client's main thread instead of running on the network
        // thread.
        context.enqueueWork(() -> BalanceHud.onBalance(payload.balance(), payload.delta()));
    }
}
