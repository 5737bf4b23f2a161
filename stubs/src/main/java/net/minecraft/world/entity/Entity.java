// Stand-in for Minecraft's Entity (host, not available here): a position in a level, an id and a life.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    private boolean removed;
    private static int nextId;
    private final int id = ++nextId;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true, shiftKeyDown;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public void tick() { tickCount++; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public int getId() { return id; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean on) { onGround = on; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isPassenger() { return false; }
    public RandomSource getRandom() { return random; }
    public double distanceTo(Entity e) { return position().distanceTo(e.position()); }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return distanceToSqr(new Vec3(x, y, z)); }
    public float getEyeHeight() { return 1.62f; }
    public Vec3 getEyePosition() { return position().add(0, getEyeHeight(), 0); }
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public boolean isAlive() { return !removed; }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot) - Math.PI, pitch = Math.toRadians(-xRot);
        double c = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    public Direction getDirection() {
        int i = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[i];
    }
}
