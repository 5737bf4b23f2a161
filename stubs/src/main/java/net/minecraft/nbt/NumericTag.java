// Stand-in for Minecraft's numeric NBT tags (host, not available here): one class for byte, short, int, long, float and double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record NumericTag(byte getId, Number value) implements Tag {
    @Override public Tag copy() { return this; }

    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (getId) {
            case TAG_BYTE -> out.writeByte(value.intValue());
            case TAG_SHORT -> out.writeShort(value.intValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    /**
     * Prints the bare number, without the b, s, L, f or d suffix Minecraft's numeric tags add.
     */
    @Override public String toString() { return value.toString(); }
}
