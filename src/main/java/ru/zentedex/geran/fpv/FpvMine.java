/*
 * A falling bomb entity dropped by a bomber drone. Each server tick it keeps a region ticket on
 * its current chunk, applies gravity and drag, and explodes with power 7 when its path meets a
 * block or fluid or when it lands. A mine that has not exploded after 1200 ticks is discarded. The
 * held ticket is moved when the chunk changes and removed when the entity is removed.
 */
package ru.zentedex.geran.fpv;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FpvMine extends Entity {
    /**
     * The owner is saved and loaded but not read by this class's tick.
     */
    public UUID owner;
    int age;
    /**
     * The chunk whose ticket this mine holds, kept so that ticket can be removed when the mine
     * moves or is removed.
     */
    ChunkPos ticket;

    public FpvMine(EntityType<? extends FpvMine> type, Level level) {
        super(type, level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if (ticket != null && level() instanceof ServerLevel server) {
            server.getChunkSource().removeRegionTicket(FpvService.TICKET, ticket, 2, getUUID());
        }
        super.remove(reason);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        ServerLevel server = (ServerLevel) level();
        ChunkPos current = chunkPosition();
        // A ticket on the old chunk is dropped only after moving; the current chunk is ticketed
        // again every tick.
        if (ticket != null && !ticket.equals(current)) {
            server.getChunkSource().removeRegionTicket(FpvService.TICKET, ticket, 2, getUUID());
        }
        ticket = current;
        server.getChunkSource().addRegionTicket(FpvService.TICKET, current, 2, getUUID());
        // Мина, не взорвавшаяся за 1200 тиков, исчезает.
        if (++age > 1200) {
            discard();
            return;
        }
        // Gravity of 0.055 and then 0.99 drag: starting from rest, the first tick moves y by (0 -
        // 0.055) * 0.99 = -0.05445.
        Vec3 motion = getDeltaMovement().add(0, -0.055, 0).scale(0.99);
        Vec3 next = position().add(motion);
        // Пока путь не загружен, мина ждет на месте.
        if (!FpvService.loaded((ServerLevel) level(), getBoundingBox().expandTowards(motion))) return;
        // Fluid.ANY makes water and lava surfaces detonate the mine too; it is moved to the hit
        // point before exploding.
        BlockHitResult hit = level().clip(new ClipContext(position(), next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            FpvBlast.explode(this, 7f);
            discard();
            return;
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        // Exploding on ground covers landings that the swept ray missed.
        if (onGround()) {
            FpvBlast.explode(this, 7f);
            discard();
        }
    }
}
