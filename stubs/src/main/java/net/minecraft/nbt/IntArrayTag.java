// Stand-in for Minecraft's IntArrayTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lacking equals, tags with equal ints compare unequal, unlike Minecraft's.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }
    public int[] getAsIntArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (int v : data) out.writeInt(v); }
    @Override public String toString() { return Arrays.toString(data); }
}
