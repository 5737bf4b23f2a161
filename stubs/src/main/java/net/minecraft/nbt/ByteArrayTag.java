// Stand-in for Minecraft's ByteArrayTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Record equals compares array identity; Minecraft's compares contents.
 */
public record ByteArrayTag(byte[] getAsByteArray) implements Tag {
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(getAsByteArray.clone()); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(getAsByteArray.length); out.write(getAsByteArray); }
}
