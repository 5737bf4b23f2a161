// Stand-in for Minecraft's StringTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String s) { return new StringTag(s); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String getAsString() { return value; }
    /**
     * Quotes without escaping, unlike Minecraft's, so inner quotes stay bare.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
