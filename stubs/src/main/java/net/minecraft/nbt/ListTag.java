// Stand-in for Minecraft's ListTag (host, not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Mixed element types are accepted, unlike Minecraft, which refuses a tag of another type.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    /**
     * A negative index throws, where Minecraft's gives an empty compound.
     */
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return i < size() ? get(i).getAsString() : ""; }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public Tag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag readBody(DataInput in) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(type, in));
        return l;
    }
}
