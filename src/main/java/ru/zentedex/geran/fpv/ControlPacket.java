/*
 * Carries one tick of pilot input from client to server: a sequence number, three movement axes,
 * look yaw and pitch, and drop and exit flags.
 */
package ru.zentedex.geran.fpv;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import ru.zentedex.geran.GeranMod;

/** Ввод пилота от клиента к серверу. */
public record ControlPacket(int sequence, float forward, float side, float lift,
                            float yaw, float pitch, boolean drop, boolean exit) implements CustomPacketPayload {
    public static final Type<ControlPacket> TYPE = new Type<>(GeranMod.id("fpv_control"));

    /**
     * Fields are written in declaration order, with the sequence as a VarInt, and read back in
     * that same order; changing the order on only one side misaligns every later field.
     */
    public static final StreamCodec<FriendlyByteBuf, ControlPacket> CODEC = StreamCodec.of((b, v) -> {
        b.writeVarInt(v.sequence).writeFloat(v.forward).writeFloat(v.side).writeFloat(v.lift)
                .writeFloat(v.yaw).writeFloat(v.pitch).writeBoolean(v.drop).writeBoolean(v.exit);
    }, b -> new ControlPacket(b.readVarInt(), b.readFloat(), b.readFloat(), b.readFloat(),
            b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean()));

    @Override public Type<ControlPacket> type() { return TYPE; }
}
