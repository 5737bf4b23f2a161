// Stand-in for Minecraft's FriendlyByteBuf (host, not available here): a real netty heap buffer with the
// project's read/write helpers.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Owns its own growable heap buffer starting at 256 bytes, where Minecraft's FriendlyByteBuf wraps
 * a ByteBuf given to its constructor.
 */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        writeByte(v);
        return this;
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) { writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        writeByte((int) v);
        return this;
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, Short.MAX_VALUE); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Throws IllegalArgumentException, where Minecraft throws netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        writeBytes(b);
        return this;
    }

    public String readUtf() { return readUtf(Short.MAX_VALUE); }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        // Throws IllegalArgumentException, where Minecraft throws DecoderException; Minecraft also
        // rejects a negative length first.
        if (n > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed");
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed");
        return s;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(Short.MAX_VALUE)); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
}
