/*
 * Network payload for a server-to-client scare event: kind, dimension id, position, duration in
 * ticks and a random seed. The codec writes the fields in declaration order and reads them back in
 * that order, so both lambdas must change together. Decoding goes through the constructor, so
 * received packets are validated too.
 */
package ru.zentedex.herobrine;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record Manifestation(int kind, ResourceLocation dimension, double x, double y, double z, int ticks, long seed) implements CustomPacketPayload {
    public static final int SILHOUETTE = 1, STEPS = 2, WHISPER = 3, DISTANT = 4;
    public static final Type<Manifestation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zentedex_herobrine", "manifestation"));
    public static final StreamCodec<FriendlyByteBuf, Manifestation> CODEC = StreamCodec.of(
        (buffer, value) -> { buffer.writeVarInt(value.kind); buffer.writeResourceLocation(value.dimension); buffer.writeDouble(value.x); buffer.writeDouble(value.y); buffer.writeDouble(value.z); buffer.writeVarInt(value.ticks); buffer.writeLong(value.seed); },
        buffer -> new Manifestation(buffer.readVarInt(), buffer.readResourceLocation(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarInt(), buffer.readLong()));
    public static final int CLEAR = 0;
    /**
     * Kinds 0–11 are accepted; coordinates must be finite, within 30,000,000 horizontally and
     * -2048 to 4096 vertically, and ticks 0 to 600, otherwise construction throws.
     */
    public Manifestation { if (kind < CLEAR || kind > 11 || dimension == null || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000 || y < -2048 || y > 4096 || ticks < 0 || ticks > 600) throw new IllegalArgumentException("Invalid Herobrine event"); }
    @Override public Type<Manifestation> type() { return TYPE; }
}
