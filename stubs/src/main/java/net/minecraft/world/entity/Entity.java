// Stand-in for Minecraft's Entity (host, not available here): a position in a level, an id and a life.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder implements net.neoforged.neoforge.common.extensions.IEntityExtension {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    /** The rotations of the tick before, which renderers interpolate from. */
    public float xRotO, yRotO;
    /** The positions of the tick before and of the last move, which renderers interpolate from. */
    public double xo, yo, zo, xOld, yOld, zOld;
    private boolean invisible;
    private boolean removed;
    private RemovalReason removalReason;
    private final CompoundTag persistentData = new CompoundTag();
    private static int nextId;
    private final int id = ++nextId;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    /**
     * Starts on the ground here, while Minecraft's entities start off it until a move lands them.
     */
    private boolean onGround = true, shiftKeyDown;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public float fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder data = new SynchedEntityData.Builder(this);
        defineSynchedData(data);
        entityData = data.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected EntityDimensions getDefaultDimensions(Pose pose) { return EntityDimensions.scalable(type.getWidth(), type.getHeight()); }
    /** getBoundingBox reads the dimensions at each call, so there is nothing to refresh. */
    public void refreshDimensions() {}
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    /**
     * Only sets the flag and reason, while Minecraft's also has the level let go of the entity.
     */
    public void remove(RemovalReason reason) { removed = true; removalReason = reason; }
    public RemovalReason getRemovalReason() { return removalReason; }
    /** Invisibility comes from the potion effect, which the stand-in has not got. */
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public float getViewYRot(float partial) { return yRot; }
    public float getViewXRot(float partial) { return xRot; }
    /** The stand-in has no mouse, so nothing turns an entity by it. */
    public void turn(double yRot, double xRot) {}
    @Override public CompoundTag getPersistentData() { return persistentData; }

    /** What the entity looks at within the distance: the first block on the ray from its eyes. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition();
        // The fluids flag is ignored and Fluid.NONE is always used, while Minecraft's uses
        // Fluid.ANY when the flag is true.
        return level.clip(new net.minecraft.world.level.ClipContext(eye, eye.add(getLookAngle().scale(distance)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        // An empty stack or a client-side level still spawns an item here, while Minecraft's
        // returns null for both.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /** Moves by the motion, stopped by the blocks' collision shapes, up or down first, then x, then z. */
    public void move(MoverType mover, Vec3 motion) {
        // noPhysics and step-up are not honoured here, while Minecraft's moves straight through
        // when noPhysics is set and steps onto low ledges.
        AABB box = getBoundingBox(), reach = box.expandTowards(motion);
        List<AABB> solids = new ArrayList<>();
        for (int bx = (int) Math.floor(reach.minX); bx <= (int) Math.floor(reach.maxX); bx++)
            for (int by = (int) Math.floor(reach.minY); by <= (int) Math.floor(reach.maxY); by++)
                for (int bz = (int) Math.floor(reach.minZ); bz <= (int) Math.floor(reach.maxZ); bz++)
                    for (AABB b : level.getBlockState(new BlockPos(bx, by, bz)).getCollisionShape(level, new BlockPos(bx, by, bz)).toAabbs()) solids.add(b.move(bx, by, bz));
        double dy = clip(solids, box, motion.y, 1), dx = clip(solids, box = box.move(0, dy, 0), motion.x, 0), dz = clip(solids, box.move(dx, 0, 0), motion.z, 2);
        setPos(x + dx, y + dy, z + dz);
        onGround = motion.y < 0 && dy != motion.y;
    }

    private static double clip(List<AABB> solids, AABB box, double d, int axis) {
        double[] b = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
        for (AABB solid : solids) {
            double[] s = {solid.minX, solid.minY, solid.minZ, solid.maxX, solid.maxY, solid.maxZ};
            boolean across = true;
            for (int i = 0; i < 3; i++) if (i != axis && (s[i + 3] <= b[i] || s[i] >= b[i + 3])) across = false;
            if (across && d > 0 && s[axis] >= b[axis + 3]) d = Math.min(d, s[axis] - b[axis + 3]);
            if (across && d < 0 && s[axis + 3] <= b[axis]) d = Math.max(d, s[axis + 3] - b[axis]);
        }
        return d;
    }

    public enum RemovalReason { KILLED, DISCARDED }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return blockPosition().getX(); }
    public int getBlockY() { return blockPosition().getY(); }
    public int getBlockZ() { return blockPosition().getZ(); }
    public Component getDisplayName() { return getName(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removed; }
    /**
     * Only counts the tick, while Minecraft's runs baseTick, with its fire, fluid and portal work.
     */
    public void tick() { tickCount++; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public int getId() { return id; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean on) { onGround = on; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isPassenger() { return false; }
    public RandomSource getRandom() { return random; }
    public double distanceTo(Entity e) { return position().distanceTo(e.position()); }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return distanceToSqr(new Vec3(x, y, z)); }
    /**
     * The same 1.62 for every entity, while Minecraft's takes the eye height from each entity's
     * dimensions.
     */
    public float getEyeHeight() { return 1.62f; }
    public Vec3 getEyePosition() { return position().add(0, getEyeHeight(), 0); }
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    /** The custom name, or the type's id where the host would show its translated name. */
    public Component getName() { return customName != null ? customName : Component.literal(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type))); }
    public boolean isAlive() { return !removed; }
    public boolean noPhysics;
    /**
     * This and setInvulnerable ignore their argument, while Minecraft keeps both flags.
     */
    public void setNoGravity(boolean noGravity) {}
    public void setInvulnerable(boolean invulnerable) {}
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean canCollideWith(Entity e) { return true; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    /** The type's id and the entity's data, as its level keeps it; nothing for a dead or removed entity, or a type not saved or not registered. */
    public boolean save(CompoundTag tag) {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (!isAlive() || id == null || !type.canSerialize()) return false;
        // Position, motion and turn go under single keys here, while Minecraft writes Pos, Motion
        // and Rotation lists, so saved tags don't move between the two.
        tag.putString("id", id.toString());
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return true;
    }

    /** Reads back what save wrote, then the entity's own data. */
    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        deltaMovement = new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        uuid = tag.getUUID("UUID");
        persistentData.merge(tag.getCompound("NeoForgeData"));
        readAdditionalSaveData(tag);
    }
    public boolean canUsePortal(boolean allowPortal) { return true; }
    /**
     * Any fluid at the block counts, lava too, while Minecraft's asks for water or a bubble column
     * the entity touches.
     */
    public boolean isInWaterOrBubble() { return !level.getFluidState(blockPosition()).isEmpty(); }
    public boolean isInLava() { return false; }
    public DamageSources damageSources() { return level.damageSources(); }
    public AABB getBoundingBox() { EntityDimensions d = getDefaultDimensions(Pose.STANDING); return new AABB(x - d.width() / 2, y, z - d.width() / 2, x + d.width() / 2, y + d.height(), z + d.width() / 2); }

    private Component customName;
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) {}
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    /**
     * Removes with DISCARDED here, while Minecraft's kill removes with KILLED.
     */
    public void kill() { discard(); }
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    /** Travel between levels is not modelled here: only a move within the entity's level is done. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != this.level) return false;
        moveTo(x, y, z, yRot, xRot);
        return true;
    }
    /**
     * Always null here, while Minecraft's moves the entity to the new level and returns it.
     */
    public Entity changeDimension(DimensionTransition transition) { return null; }
    // Pushing, fire, air, swimming and head/body turn are not modelled here.
    public void push(Entity entity) {}
    public boolean isOnFire() { return false; }
    public void clearFire() {}
    public void setAirSupply(int air) {}
    public int getMaxAirSupply() { return 300; }
    public boolean isSwimming() { return false; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}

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
