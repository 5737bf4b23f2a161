// Stand-in for Minecraft's BlockPos (host, not available here): only what this project calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, BlockPos> STREAM_CODEC = net.minecraft.network.codec.StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> of(buf.readLong()));

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(net.minecraft.world.phys.Vec3 v) { return containing(v.x, v.y, v.z); }

    public long asLong() { return asLong(x, y, z); }
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
    public static BlockPos of(long packed) { return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos immutable() { return this; }
    public net.minecraft.world.phys.Vec3 getCenter() { return net.minecraft.world.phys.Vec3.atCenterOf(this); }
}
