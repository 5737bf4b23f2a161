// Stand-in for Minecraft's LongArrayTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Record equals compares array identity; Minecraft's compares contents.
 */
public record LongArrayTag(long[] getAsLongArray) implements Tag {
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(getAsLongArray.clone()); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(getAsLongArray.length); for (long v : getAsLongArray) out.writeLong(v); }
}
