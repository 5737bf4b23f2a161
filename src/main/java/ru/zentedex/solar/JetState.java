/*
 * Custom payload holding one active flag, sent as a single boolean under the jet_state id; type
 * returns the shared TYPE so the payload is tied to this codec.
 */
package ru.zentedex.solar;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record JetState(boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<JetState> TYPE =
            new CustomPacketPayload.Type<>(SolarMod.id("jet_state"));

    public static final StreamCodec<FriendlyByteBuf, JetState> CODEC =
            StreamCodec.of((buf, p) -> buf.writeBoolean(p.active),
                    buf -> new JetState(buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<JetState> type() {
        return TYPE;
    }
}
