/*
 * Payload that StandClient sends when saving, holding the stand's block position and the new
 * target x, y and z.
 */
package ru.zentedex.geran;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TargetPacket(BlockPos pos, int x, int y, int z) implements CustomPacketPayload {
    public static final Type<TargetPacket> TYPE = new Type<>(GeranMod.id("target"));
    public static final StreamCodec<FriendlyByteBuf, TargetPacket> CODEC = StreamCodec.of(
        (buffer, packet) -> {
            // The decoder reads in the same order: position first, then x, y and z as fixed
            // four-byte ints.
            buffer.writeBlockPos(packet.pos);
            buffer.writeInt(packet.x);
            buffer.writeInt(packet.y);
            buffer.writeInt(packet.z);
        },
        buffer -> new TargetPacket(
            buffer.readBlockPos(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt()
        )
    );

    @Override
    public Type<TargetPacket> type() {
        return TYPE;
    }
}
