// Stand-in for Minecraft's Vec3i (host, not available here): only what this project calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected final int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public String toShortString() { return x + ", " + y + ", " + z; }
    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
