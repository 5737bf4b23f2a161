// Stand-in for Minecraft's NBT Tag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    default String getAsString() { return toString(); }

    /**
     * Reads with no nesting depth or size limit, unlike Minecraft's reader, which stops at 512
     * levels and at its accounter's quota.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new NumericTag(TAG_BYTE, in.readByte());
            case TAG_SHORT -> new NumericTag(TAG_SHORT, in.readShort());
            case TAG_INT -> new NumericTag(TAG_INT, in.readInt());
            case TAG_LONG -> new NumericTag(TAG_LONG, in.readLong());
            case TAG_FLOAT -> new NumericTag(TAG_FLOAT, in.readFloat());
            case TAG_DOUBLE -> new NumericTag(TAG_DOUBLE, in.readDouble());
            case TAG_BYTE_ARRAY -> { byte[] b = new byte[in.readInt()]; in.readFully(b); yield new ByteArrayTag(b); }
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.readBody(in);
            case TAG_COMPOUND -> CompoundTag.readBody(in);
            case TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield new IntArrayTag(a); }
            case TAG_LONG_ARRAY -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield new LongArrayTag(a); }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
