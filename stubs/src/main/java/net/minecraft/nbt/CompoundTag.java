// Stand-in for Minecraft's CompoundTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = com.mojang.serialization.Codec.of(CompoundTag::copy, t -> ((CompoundTag) t).copy());
    /**
     * Keys keep insertion order, so write and toString follow it; Minecraft's CompoundTag keeps a
     * hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void putByte(String key, byte v) { put(key, new NumericTag(TAG_BYTE, v)); }
    public void putInt(String key, int v) { put(key, new NumericTag(TAG_INT, v)); }
    public void putLong(String key, long v) { put(key, new NumericTag(TAG_LONG, v)); }
    public void putFloat(String key, float v) { put(key, new NumericTag(TAG_FLOAT, v)); }
    public void putDouble(String key, double v) { put(key, new NumericTag(TAG_DOUBLE, v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }
    public void putLongArray(String key, long[] v) { put(key, new LongArrayTag(v)); }
    public void putLongArray(String key, java.util.List<Long> v) { putLongArray(key, v.stream().mapToLong(Long::longValue).toArray()); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) { return get(key) instanceof IntArrayTag a && a.size() == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte getByte(String key) { NumericTag n = num(key); return n == null ? 0 : n.value().byteValue(); }
    public int getInt(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsLong(); }
    public float getFloat(String key) { NumericTag n = num(key); return n == null ? 0 : n.value().floatValue(); }
    public double getDouble(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsDouble(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public long[] getLongArray(String key) { return tags.get(key) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0]; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == type) ? l : new ListTag();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String key) { tags.remove(key); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte type; (type = in.readByte()) != TAG_END; ) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(type, in));
        }
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java's map form such as {a=1}, not Minecraft's SNBT form such as {a:1}.
     */
    @Override public String toString() { return tags.toString(); }
}
