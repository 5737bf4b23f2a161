/*
 * Entity for a launched drone with AI, gravity, pushing and travel input all switched off.
 * Variant, roll and downed state are synced to clients; variant sets health and hitbox width. On
 * the server, a drone with a flight id reports hits to FlightService. Its death marks it downed
 * and invulnerable instead of dying normally. On the client, DroneClient.start runs on its first
 * tick.
 */
package ru.zentedex.geran;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class GeranDrone extends FlyingMob {
    public static final EntityDataAccessor<Integer> VARIANT=SynchedEntityData.defineId(GeranDrone.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Float> ROLL=SynchedEntityData.defineId(GeranDrone.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Boolean> DOWNED=SynchedEntityData.defineId(GeranDrone.class, EntityDataSerializers.BOOLEAN);
    /**
     * MAX_HEALTH 40 is only a default; variant(int) replaces it.
     */
    public static AttributeSupplier.Builder attributes(){return Mob.createMobAttributes().add(Attributes.MAX_HEALTH,40).add(Attributes.MOVEMENT_SPEED,0.3).add(Attributes.FOLLOW_RANGE,16).add(Attributes.KNOCKBACK_RESISTANCE,1);} 
    /**
     * previousRoll is taken before super.tick, so it and roll() span one tick. A null flight sends
     * hurt and die down the plain path.
     */
    private boolean motorStarted; float previousRoll; UUID flight;
    public GeranDrone(EntityType<? extends GeranDrone> t, Level l){ super(t,l); setNoAi(true); setNoGravity(true); setPersistenceRequired(); }
    @Override protected void registerGoals(){}
    @Override protected void pushEntities(){}
    @Override public boolean isPushable(){ return false; }
    @Override public void travel(Vec3 movement){}
    /**
     * motorStarted makes DroneClient.start run once per client-side instance.
     */
    @Override public void tick(){ previousRoll=roll(); super.tick(); if(level().isClientSide && !motorStarted){ motorStarted=true; DroneClient.start(this); } }
    /**
     * Sets both max and current health from the variant; e.g. variant 3 gives 32. It then
     * refreshes the hitbox.
     */
    public int variant(){return entityData.get(VARIANT);} public void variant(int v){entityData.set(VARIANT,v);getAttribute(Attributes.MAX_HEALTH).setBaseValue(FlightRules.health(v));setHealth(FlightRules.health(v));refreshDimensions();}
    /**
     * downed(true) also makes the drone invulnerable at health 1; downed(false) undoes neither.
     */
    public float roll(){return entityData.get(ROLL);} public void roll(float v){entityData.set(ROLL,v);} public boolean downed(){return entityData.get(DOWNED);} public void downed(boolean v){entityData.set(DOWNED,v);if(v){setInvulnerable(true);setHealth(1);}}
    /**
     * Width is span times .35, capped at 2.5: variant 1 gives 2.1 and variant 4 caps at 2.5.
     * Height is .8.
     */
    @Override protected EntityDimensions getDefaultDimensions(Pose pose){return EntityDimensions.scalable(Math.min(2.5f,FlightRules.span(variant())*.35f),.8f);}
    /**
     * Clients resize the hitbox when a new variant arrives.
     */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key){super.onSyncedDataUpdated(key); if(VARIANT.equals(key)) refreshDimensions();}
    @Override protected void defineSynchedData(SynchedEntityData.Builder b){super.defineSynchedData(b); b.define(VARIANT,1); b.define(ROLL,0F); b.define(DOWNED,false);} 
    @Override public void readAdditionalSaveData(CompoundTag t){super.readAdditionalSaveData(t);} @Override public void addAdditionalSaveData(CompoundTag t){super.addAdditionalSaveData(t);} 
    /**
     * Hits are ignored on the client and once downed, and reported only when super.hurt accepts
     * them. On the server a drone with a flight id is downed instead of dying.
     */
    @Override public boolean isPickable(){return true;} @Override public boolean hurt(DamageSource s,float a){if(level().isClientSide||downed())return false; boolean r=super.hurt(s,a); if(r&&flight!=null)FlightService.recordDamage(getServer(),this); return r;} @Override public void die(DamageSource s){if(!level().isClientSide&&flight!=null){downed(true);FlightService.shotDown(getServer(),flight);}else super.die(s);} 
}
