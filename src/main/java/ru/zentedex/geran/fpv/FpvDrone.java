/*
 * A player-owned flying drone whose motion comes only from its server-side tick, which reads
 * control fields that this class never assigns. Type, ammo, flying flag, camera angles and owner
 * are synced entity data, so the client can size the hitbox, aim the camera and check ownership.
 * Battery, falling state and counters stay on the server. Each flying tick drains the battery,
 * gets a new velocity from FpvPhysics.step, waits while the path is unloaded, then moves and
 * either keeps flying, lands, crashes or detonates. recoveredItem and readItem carry battery, ammo
 * and health between the entity and its item.
 */
package ru.zentedex.geran.fpv;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FpvDrone extends FlyingMob {
    /**
     * Holds the FpvType ordinal; FpvType.of maps it back, and a change refreshes the hitbox on
     * clients through onSyncedDataUpdated.
     */
    static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> AMMO = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Float> CAMERA_YAW = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.FLOAT);
    static final EntityDataAccessor<Float> CAMERA_PITCH = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.FLOAT);
    static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.BOOLEAN);
    /** Synced so that the client's mobInteract knows the owner too. */
    static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(FpvDrone.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Remaining flight time in ticks: it drops by one on each flying server tick, a matching cell
     * item refills it to 24000, and values read from tags are clamped to 0..24000.
     */
    public int battery = 24_000;
    public int channel;
    /**
     * Once set, physics ignores the controls and applies only drag and gravity; it is set by an
     * empty battery, a lost pilot, death, or loading a drone that was saved in flight.
     */
    public boolean falling;
    boolean motorStarted;
    /**
     * Pilot inputs read by tick; heading also drives the synced camera yaw and the body yaw of fpv
     * types, and moveYaw is the heading passed to physics.
     */
    public float forward;
    public float side;
    public float lift;
    public float heading;
    public float camPitch;
    public float moveYaw;
    public long lastInput;
    /**
     * Ticks until another mine may be dropped; it counts down every server tick, even while
     * landed.
     */
    int dropCooldown;
    /**
     * Counts flying ticks; the contact fuse and collision handling only run once it exceeds 15, so
     * contact during the first 15 flying ticks is ignored.
     */
    int arming;
    boolean previousDrop;

    /**
     * With AI and gravity off, nothing but tick moves the body, and persistence keeps the drone
     * from despawning.
     */
    public FpvDrone(EntityType<? extends FpvDrone> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.MOVEMENT_SPEED, 0)
                .add(Attributes.FOLLOW_RANGE, 16)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    public FpvType type() {
        return FpvType.of(entityData.get(TYPE));
    }

    /**
     * Also sets max and current health to the type's hp, so code restoring a saved health must set
     * it after this call, as readAdditionalSaveData does.
     */
    public void type(FpvType value) {
        entityData.set(TYPE, value.ordinal());
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(value.hp);
        setHealth(value.hp);
        refreshDimensions();
    }

    public int ammo() {
        return entityData.get(AMMO);
    }

    public void ammo(int value) {
        // Clamps to 0..slots of the current type: with 2 slots, 5 stores 2 and -1 stores 0, so the
        // type must be set before the ammo.
        entityData.set(AMMO, Math.max(0, Math.min(type().slots, value)));
    }

    public boolean flying() {
        return entityData.get(FLYING);
    }

    public void flying(boolean value) {
        entityData.set(FLYING, value);
    }

    public UUID owner() {
        return entityData.get(OWNER).orElse(null);
    }

    public void owner(UUID value) {
        entityData.set(OWNER, Optional.ofNullable(value));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor read by this class needs a default here; TYPE 0 resolves through
        // FpvType.of(0) until a real type is set.
        super.defineSynchedData(builder);
        builder.define(TYPE, 0);
        builder.define(AMMO, 0);
        builder.define(FLYING, false);
        builder.define(CAMERA_YAW, 0f);
        builder.define(CAMERA_PITCH, 0f);
        builder.define(OWNER, Optional.empty());
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Size follows the synced type rather than the entity type's registered size.
        return EntityDimensions.scalable(type().width, type().height);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (TYPE.equals(key)) refreshDimensions();
    }

    // Движением управляет только tick, поэтому обычная логика моба корпус не двигает.
    @Override public void travel(Vec3 movement) {}
    @Override protected void registerGoals() {}
    @Override protected void pushEntities() {}
    @Override public boolean isPushable() { return false; }
    @Override public boolean isPickable() { return true; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the owner may interact, and a drone without an owner refuses everyone; the check
        // works on the client too because OWNER is synced.
        if (owner() == null || !owner().equals(player.getUUID())) return InteractionResult.FAIL;
        // The client only reports success; every change below happens on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;

        if (stack.is(FpvModule.GOGGLES.get())) {
            // Goggles keep their existing custom data and gain this drone's UUID and dimension id;
            // binding comes before the flying check, so it also works in flight.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putUUID("FpvDrone", getUUID());
            tag.putString("FpvDimension", level().dimension().location().toString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.literal("Очки привязаны: " + type().title + ". Наденьте их для управления."), true);
            return InteractionResult.SUCCESS;
        }

        // Recharging, reloading and pickup are only allowed while landed.
        if (flying()) return InteractionResult.FAIL;
        // Bombers and MAVIC take the heavy battery, every other type the standard one.
        Item cell = type().bomber() || type() == FpvType.MAVIC ? FpvModule.HEAVY_BATTERY.get() : FpvModule.BATTERY.get();
        // A cell is consumed only when the battery is below full.
        if (stack.is(cell) && battery < 24_000) {
            battery = 24_000;
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // Bombers load mines and other types load charges, one item per click, only while a slot
        // is free.
        if (stack.is(type().bomber() ? FpvModule.MINE.get() : FpvModule.CHARGE.get())
                && ammo() < type().slots) {
            ammo(ammo() + 1);
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // Sneaking with an empty hand turns the drone into its item; if the inventory has no room,
        // the drone stays.
        if (player.isShiftKeyDown() && stack.isEmpty()) {
            if (!player.addItem(recoveredItem())) return InteractionResult.FAIL;
            discard();
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Applies the tags written by recoveredItem. A missing Battery or Health keeps the current
     * value, a missing Ammo reads as 0, and health is clamped to 1..hp, so the type must already
     * be set.
     */
    public void readItem(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("Battery")) battery = Math.max(0, Math.min(24_000, tag.getInt("Battery")));
        ammo(tag.getInt("Ammo"));
        if (tag.contains("Health")) setHealth(Math.max(1, Math.min(type().hp, tag.getFloat("Health"))));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // On the client the only work is one FpvClient.motor call per entity instance.
            if (!motorStarted) {
                motorStarted = true;
                FpvClient.motor(this);
            }
            return;
        }
        if (dropCooldown > 0) dropCooldown--;
        if (!flying()) return;
        ServerLevel level = (ServerLevel) level();
        arming++;

        // The post-decrement tests the old value: a battery of 1 gives one more normal tick, at 0
        // the drone starts falling, and the counter keeps going negative afterwards.
        if (battery-- <= 0 || !FpvService.piloted(this)) falling = true;
        Vec3 current = position();
        FpvPhysics.Velocity velocity = FpvPhysics.step(
                new FpvPhysics.Velocity(getDeltaMovement().x, getDeltaMovement().y, getDeltaMovement().z),
                forward, side, lift, moveYaw, type().speed, falling);
        Vec3 motion = new Vec3(velocity.x(), velocity.y(), velocity.z());
        Vec3 next = current.add(motion);
        // Tickets are placed around the next position before the load check, so a waiting drone
        // can have its area loaded for a later tick.
        FpvService.tickets(this, next);
        // If the path, padded by one block, is not loaded, the drone skips this tick without
        // moving, though battery and arming have already advanced.
        if (!FpvService.loaded(level, getBoundingBox().expandTowards(motion).inflate(1.0))) {
            return;
        }

        // Leaving the world border or dropping more than 4 blocks below the minimum build height
        // ends in a crash.
        if (!level.getWorldBorder().isWithinBounds(blockPosOf(next)) || next.y < level.getMinBuildHeight() - 4) {
            crash();
            return;
        }

        setDeltaMovement(motion);
        // Non-fpv types face their travel direction, and only above 0.04 blocks per tick
        // horizontally: motion toward -x gives atan2(1, 0), which is 90 degrees.
        setYRot(type().fpv() ? heading
                : motion.horizontalDistance() > 0.04 ? (float) Math.toDegrees(Math.atan2(-motion.x, motion.z)) : getYRot());
        // Nose tilt follows forward input: full forward pitches fpv types 14 degrees and other
        // types 6.
        setXRot(type().fpv() ? forward * 14f : forward * 6f);
        entityData.set(CAMERA_YAW, heading);
        entityData.set(CAMERA_PITCH, camPitch);
        move(MoverType.SELF, motion);
        // Collided means move fell short of the intended point by more than 0.01 blocks, since
        // 1.0E-4 is a squared distance.
        boolean collided = position().distanceToSqr(next) > 1.0E-4;

        // Contact fuse for an armed fpv drone: a ray from 0.4 of its height reaches 0.65 of its
        // width along the look vector, and any block hit, or any living non-owner entity within
        // 0.08 of the box, detonates it through crash.
        if (!falling && type().fpv() && ammo() > 0 && arming > 15) {
            Vec3 fuse = position().add(getLookAngle()
                    .scale(type().width * 0.65)).add(0, type().height * 0.4, 0);
            BlockHitResult ray = level.clip(new ClipContext(
                    position().add(0, type().height * 0.4, 0), fuse,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            boolean touchingEntity = !level.getEntities(this, getBoundingBox().inflate(0.08),
                    other -> other.isAlive() && other instanceof LivingEntity && !other.getUUID().equals(owner())).isEmpty();
            if (ray.getType() != HitResult.Type.MISS || touchingEntity) {
                crash();
                return;
            }
        }

        // A blocked move while still powered, slower than 0.15 per tick and not climbing, counts
        // as landing: flight stops and the pilot link is released; anything faster or falling
        // crashes.
        if (collided && arming > 15) {
            // Очень низкая скорость с еще живым мотором означает посадку, а не столкновение.
            if (!falling && motion.length() < 0.15 && lift <= 0) {
                flying(false);
                setDeltaMovement(Vec3.ZERO);
                FpvService.disconnect(this, false);
                FpvService.release(this);
            } else crash();
        }
    }

    static BlockPos blockPosOf(Vec3 vec) {
        return BlockPos.containing(vec);
    }

    public float cameraYaw() {
        return entityData.get(CAMERA_YAW);
    }

    public float cameraPitch() {
        return entityData.get(CAMERA_PITCH);
    }

    /**
     * Only a bomber with ammo, no cooldown and no fall can drop a mine. It spawns 0.8 below the
     * drone with 70% of the drone's velocity and its owner, and ammo and the 10-tick cooldown
     * change only if the spawn succeeds.
     */
    public void dropMine() {
        if (!type().bomber() || ammo() == 0 || dropCooldown > 0 || falling) return;
        FpvMine mine = new FpvMine(FpvModule.MINE_ENTITY.get(), level());
        mine.owner = owner();
        mine.setPos(getX(), getY() - 0.8, getZ());
        mine.setDeltaMovement(getDeltaMovement().scale(0.7));
        if (level().addFreshEntity(mine)) {
            ammo(ammo() - 1);
            dropCooldown = 10;
        }
    }

    /**
     * Packs battery, ammo and health, with a floor of 1, into a fresh item of this type, in the
     * tags that readItem reads back.
     */
    public ItemStack recoveredItem() {
        ItemStack stack = FpvModule.droneItem(type());
        CompoundTag tag = new CompoundTag();
        tag.putInt("Battery", battery);
        tag.putInt("Ammo", ammo());
        tag.putFloat("Health", Math.max(1, getHealth()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public void crash() {
        // The removed check makes repeated calls do nothing.
        if (isRemoved()) return;
        // The pilot link is released before the body goes away.
        FpvService.disconnect(this, false);
        FpvService.release(this);
        // A charged fpv drone explodes with power 7 for SVAROG and 6 otherwise; any other drone
        // drops its recovered item with smoke and a sound.
        if (type().fpv() && ammo() > 0) {
            FpvBlast.explode(this, type() == FpvType.SVAROG ? 7f : 6f);
        } else if (level() instanceof ServerLevel server) {
            spawnAtLocation(recoveredItem());
            server.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 15, 0.3, 0.2, 0.3, 0.03);
            server.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.NEUTRAL, 1f, 0.8f);
        }
        discard();
    }

    @Override
    public void die(DamageSource cause) {
        if (!level().isClientSide) {
            // На сервере дрон не умирает: стоящий разбивается, летящий падает без связи.
            setHealth(1f);
            setInvulnerable(true);
            falling = true;
            if (!flying()) crash();
            else FpvService.disconnect(this, true);
            return;
        }
        super.die(cause);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Service state is released on the server for every removal reason, not only crashes.
        if (!level().isClientSide) FpvService.release(this);
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Save keys use an Fpv prefix, separate from the item tags Battery, Ammo and Health.
        tag.putInt("FpvType", type().ordinal());
        if (owner() != null) tag.putUUID("FpvOwner", owner());
        tag.putInt("FpvAmmo", ammo());
        tag.putInt("FpvBattery", battery);
        tag.putBoolean("FpvFlying", flying());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The health loaded by super is kept because type() resets it to full hp, then restored
        // capped at the new maximum.
        float health = getHealth();
        type(FpvType.of(tag.getInt("FpvType")));
        setHealth(Math.min(getMaxHealth(), health));
        if (tag.hasUUID("FpvOwner")) owner(tag.getUUID("FpvOwner"));
        ammo(tag.getInt("FpvAmmo"));
        battery = Math.max(0, Math.min(24_000, tag.getInt("FpvBattery")));
        flying(tag.getBoolean("FpvFlying"));
        // Дрон, сохраненный в полете, после загрузки падает.
        falling = flying();
    }
}
