// Stand-in for Minecraft's NbtAccounter (host, not available here): only what this project calls.
package net.minecraft.nbt;

public final class NbtAccounter {
    /**
     * The quota is ignored, so no read is ever limited, unlike Minecraft's.
     */
    public static NbtAccounter create(long quota) { return new NbtAccounter(); }
}
