/*
 * Custom payload that bundles three input flags, a sequence counter, forward and strafe axes and a
 * boost flag. It is identified by the jet_input id in TYPE and serialised by CODEC.
 */
package ru.zentedex.solar;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record JetInput(boolean up, boolean down, boolean toggle, int sequence,
                        float forward, float strafe, boolean boost) implements CustomPacketPayload {

    /** Input without horizontal movement or boost. */
    public JetInput(boolean up, boolean down, boolean toggle, int sequence) {
        // Sets forward and strafe to 0 and boost to false, and these are encoded like any other
        // values.
        this(up, down, toggle, sequence, 0, 0, false);
    }

    public static final CustomPacketPayload.Type<JetInput> TYPE =
            new CustomPacketPayload.Type<>(SolarMod.id("jet_input"));

    public static final StreamCodec<FriendlyByteBuf, JetInput> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The writer and reader must keep the same field order: sequence is sent as a
                // VarInt, so small counters take fewer bytes, and the axes are sent as raw floats.
                buf.writeBoolean(p.up);
                buf.writeBoolean(p.down);
                buf.writeBoolean(p.toggle);
                buf.writeVarInt(p.sequence);
                buf.writeFloat(p.forward);
                buf.writeFloat(p.strafe);
                buf.writeBoolean(p.boost);
            },
            buf -> new JetInput(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(),
                    buf.readFloat(), buf.readFloat(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<JetInput> type() {
        return TYPE;
    }
}
