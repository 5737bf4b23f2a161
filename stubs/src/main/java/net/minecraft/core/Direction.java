// Stand-in for Minecraft's Direction (host, not available here): only what this project calls.
package net.minecraft.core;

/**
 * toYRot gives 0 for UP and DOWN here, where Minecraft gives 270.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    public Direction getCounterClockWise() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }

    /** The yaw that faces this way: south 0, west 90, north 180, east 270. */
    public float toYRot() { return switch (this) { case WEST -> 90; case NORTH -> 180; case EAST -> 270; default -> 0; }; }

    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    public enum Axis { X, Y, Z }
}
