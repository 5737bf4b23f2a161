// Stand-in for Minecraft's NbtUtils (host, not available here): only what this project calls.
package net.minecraft.nbt;

public final class NbtUtils {
    /** The data version of Minecraft 1.21.1, which the host stamps on what it writes. */
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    private NbtUtils() {}
}
