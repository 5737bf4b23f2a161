/*
 * Network payload that carries three client consent booleans under the zentedex_herobrine:consent
 * type.
 */
package ru.zentedex.herobrine;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client consent flags for events, apparitions and haunted chat. */
public record HorrorConsent(boolean receive, boolean visual, boolean chat) implements CustomPacketPayload {
    public static final Type<HorrorConsent> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zentedex_herobrine", "consent"));
    /**
     * The reader must take the booleans in the same order the writer puts them (receive, visual,
     * chat); changing the order on one side only would swap flags on the other.
     */
    public static final StreamCodec<FriendlyByteBuf, HorrorConsent> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBoolean(p.receive); buf.writeBoolean(p.visual); buf.writeBoolean(p.chat); },
            buf -> new HorrorConsent(buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
    @Override public Type<HorrorConsent> type() { return TYPE; }
}
