/*
 * Payload carrying a stand's state to StandClient.open: its block position, current target
 * coordinates, drone variant, a configured flag, the loaded count and whether a burst is running.
 */
package ru.zentedex.geran;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StandPacket(
    BlockPos pos,
    int x,
    int y,
    int z,
    int variant,
    boolean configured,
    int loaded,
    boolean burst
) implements CustomPacketPayload {
    public static final Type<StandPacket> TYPE = new Type<>(GeranMod.id("stand"));
    public static final StreamCodec<FriendlyByteBuf, StandPacket> CODEC = StreamCodec.of(
        (buffer, packet) -> {
            // The encoder and decoder must keep the same field order, or every later field shifts;
            // coordinates are fixed four-byte ints, while variant and loaded are var-ints.
            buffer.writeBlockPos(packet.pos);
            buffer.writeInt(packet.x);
            buffer.writeInt(packet.y);
            buffer.writeInt(packet.z);
            buffer.writeVarInt(packet.variant);
            buffer.writeBoolean(packet.configured);
            buffer.writeVarInt(packet.loaded);
            buffer.writeBoolean(packet.burst);
        },
        buffer -> new StandPacket(
            buffer.readBlockPos(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readVarInt(),
            buffer.readBoolean(),
            buffer.readVarInt(),
            buffer.readBoolean()
        )
    );

    @Override
    public Type<StandPacket> type() {
        return TYPE;
    }
}
