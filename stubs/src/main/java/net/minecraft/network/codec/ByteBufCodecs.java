// Stand-in for Minecraft's ByteBufCodecs (host, not available here): codecs for numbers and tags on a real buffer.
package net.minecraft.network.codec;

import java.io.IOException;
import java.io.UncheckedIOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of((buf, v) -> friendly(buf).writeVarInt(v), buf -> friendly(buf).readVarInt());
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of((buf, v) -> friendly(buf).writeVarLong(v), buf -> friendly(buf).readVarLong());
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, tag) -> {
        try {
            NbtIo.write(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buf -> {
        try {
            return NbtIo.read(new ByteBufInputStream(buf), NbtAccounter.create(2_097_152));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });

    /**
     * The cast fails for buffers other than FriendlyByteBuf; Minecraft's codecs take any ByteBuf.
     */
    private static FriendlyByteBuf friendly(ByteBuf buf) { return (FriendlyByteBuf) buf; }

    private ByteBufCodecs() {}
}
