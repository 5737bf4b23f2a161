// Stand-in for Minecraft's Entity (host, not available here): a position in a level, an id and a life.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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
}
