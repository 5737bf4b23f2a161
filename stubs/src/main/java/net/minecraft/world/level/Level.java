// Stand-in for Minecraft's Level (host, not available here): keeps block states, entities, game and day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final RandomSource random = RandomSource.create();
    protected long gameTime, dayTime;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    private final GameRules gameRules = new GameRules();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air even outside the build height, where the game gives void
        // air.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state; a change of block calls onRemove on the old one and makes the new one's block entity. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, so neighbours are never notified and nothing is sent to clients,
        // unlike the game's flags 1 and 2.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        if (!old.is(state.getBlock())) {
            old.onRemove(this, pos, state, false);
            if (state.getBlock() instanceof EntityBlock eb && !isClientSide) setBlockEntity(eb.newBlockEntity(pos, state));
            state.onPlace(this, pos, old, false);
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).setBlockState(state);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        if (be == null) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        // Runs at once; a server level queues it to the end of the tick and drops it if the block
        // has changed.
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public DamageSources damageSources() { return damageSources; }

    /** BlockGetter's walk along the ray, which works out the face hit. */
    public BlockHitResult clip(ClipContext clip) { return LevelAccessor.super.clip(clip); }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
    public net.minecraft.core.RegistryAccess registryAccess() { return getServer() != null ? getServer().registryAccess() : new net.minecraft.core.RegistryAccess() {}; }
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public int getHeight(Heightmap.Types type, int x, int z) { return new LevelChunk(this, new ChunkPos(x >> 4, z >> 4)).getHeight(type, x & 15, z & 15) + 1; }

    /** True when no block with collision (a full cube here) overlaps the box. */
    public boolean noCollision(AABB box) {
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++)
                    if (!getBlockState(new BlockPos(x, y, z)).getBlock().properties().noCollision && new AABB(new BlockPos(x, y, z)).intersects(box)) return false;
        return true;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
    @Override public int getHeight() { return getMaxBuildHeight() - getMinBuildHeight(); }
    public boolean mayInteract(Player player, BlockPos pos) { return getWorldBorder().isWithinBounds(pos); }

    /** Host side: the positions that give off redstone power, as a lever or a redstone block would. */
    private final java.util.Set<BlockPos> signals = new java.util.HashSet<>();

    /** A block next to pos gives off power. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only positions set through setSignal count; power the game passes through a solid block
        // never does.
        for (Direction d : Direction.values()) if (signals.contains(pos.relative(d))) return true;
        return false;
    }

    /** Host side: turns the power at pos on or off and tells the neighbouring blocks, as flipping a lever does. */
    public void setSignal(BlockPos pos, boolean on) {
        if (on ? !signals.add(pos) : !signals.remove(pos)) return;
        for (Direction d : Direction.values()) getBlockState(pos.relative(d)).handleNeighborChanged(this, pos.relative(d), getBlockState(pos).getBlock(), pos, false);
    }
    public MinecraftServer getServer() { return null; }
    public RecipeManager getRecipeManager() { return getServer().getRecipeManager(); }
    public GameRules getGameRules() { return gameRules; }
    public DimensionType dimensionType() { return dimension == NETHER ? new DimensionType(false, true) : new DimensionType(dimension == OVERWORLD, false); }
    /** The stand-in has no weather. */
    public boolean isRaining() { return false; }
    public boolean isThundering() { return false; }
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {}

    /** Nothing but air above the position, up to the build limit. */
    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block blocks the sky here, glass included; the game asks whether full sky
        // light reaches the position.
        for (BlockPos p = pos; p.getY() < getMaxBuildHeight(); p = p.above()) if (!getBlockState(p).isAir()) return false;
        return true;
    }
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        // An entity counts when its position lies in the box; the game intersects its bounding
        // box, as getEntities does.
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && box.contains(e.position()) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Always leaves air; the game leaves the block's fluid, so a waterlogged block turns to water.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    /**
     * The drop flag is ignored and nothing drops; the game's drops the block's loot when it is
     * true.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return removeBlock(pos, false); }

    /**
     * No EntityJoinLevelEvent is posted and a second entity with the same UUID is kept; the game
     * posts the event first, and it can cancel the join.
     */
    public boolean addFreshEntity(Entity e) {
        e.setLevel(this);
        entities.add(e);
        return true;
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    /** Fires ExplosionEvent.Detonate with the blocks and entities in the radius, then removes and hurts what is left. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Vec3 centre = new Vec3(x, y, z);
        Explosion explosion = new Explosion(source, centre, radius);
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(x, y, z);
        // Every non-air block whose centre is within the radius goes, whatever its blast
        // resistance; the game casts rays that resistant blocks stop.
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = c.offset(dx, dy, dz);
            if (interaction != ExplosionInteraction.NONE && !getBlockState(p).isAir() && p.getCenter().distanceTo(centre) <= radius)
                explosion.getToBlow().add(p);
        }
        List<Entity> hit = new ArrayList<>();
        for (Entity e : entities) if (e != source && e.position().distanceTo(centre) <= radius * 2) hit.add(e);
        // The game posts ExplosionEvent.Start before this, which can cancel the explosion; it is
        // not posted here.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        for (BlockPos p : explosion.getToBlow()) removeBlock(p, false);
        DamageSource damage = new DamageSource(DamageTypes.EXPLOSION, source, source);
        for (Entity e : hit) {
            double impact = 1 - e.position().distanceTo(centre) / (radius * 2);
            // Radius 4, entity 2 blocks away: impact 0.75, damage 37.75; the game also scales
            // impact by how exposed the entity is and pushes it away.
            e.hurt(damage, (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
        return explosion;
    }

    /** Host side: one game tick of this level. */
    public void tick() {
        gameTime++;
        // Day time always advances; the game's stops while doDaylightCycle is off.
        dayTime++;
        // Block entities tick before entities here; the game's server tick runs entities first.
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (!be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock eb) tickBlockEntity(eb, be);
        }
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() && entities.remove(e)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }

    /** Host side: the blocks as the world folder keeps them, each state by its block's id and property values, and each
     *  block entity through its own save under its type's id. */
    public CompoundTag saveBlocks() {
        ListTag states = new ListTag(), saved = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag t = new CompoundTag(), properties = new CompoundTag();
            t.putLong("pos", pos.asLong());
            t.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            for (Property<?> p : state.getBlock().getStateDefinition().getProperties()) properties.putString(p.getName(), value(state, p));
            t.put("Properties", properties);
            states.add(t);
        });
        for (BlockEntity be : blockEntities.values()) {
            CompoundTag t = be.saveWithoutMetadata(registryAccess());
            t.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType())));
            t.putLong("pos", be.getBlockPos().asLong());
            saved.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("blocks", states);
        tag.put("block_entities", saved);
        return tag;
    }

    /** Host side: reads back what saveBlocks wrote, as a chunk loads: the states go in without being placed, then each
     *  block entity is made by its type for the state at its position, loads its own data and joins the level. */
    public void loadBlocks(CompoundTag tag) {
        for (Tag t : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("Name")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            for (Property<?> p : block.getStateDefinition().getProperties()) state = with(state, p, b.getCompound("Properties").getString(p.getName()));
            blocks.put(BlockPos.of(b.getLong("pos")), state);
        }
        for (Tag t : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            BlockPos pos = BlockPos.of(e.getLong("pos"));
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(e.getString("id")));
            if (type == null || !type.isValid(getBlockState(pos))) continue;
            BlockEntity be = type.create(pos, getBlockState(pos));
            be.loadWithComponents(e, registryAccess());
            setBlockEntity(be);
        }
    }

    /** Host side: the entities as the world folder keeps them, each one that saves itself (Entity.save) under its type's id. */
    public CompoundTag saveEntities() {
        ListTag saved = new ListTag();
        for (Entity e : entities) {
            CompoundTag t = new CompoundTag();
            if (e.save(t)) saved.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("entities", saved);
        return tag;
    }

    /** Host side: each saved entity is made again by its type, reads its own data back and joins the level. */
    public void loadEntities(CompoundTag tag) {
        for (Tag t : tag.getList("entities", Tag.TAG_COMPOUND)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(((CompoundTag) t).getString("id")));
            Entity e = type == null ? null : type.create(this);
            if (e == null) continue;
            e.load((CompoundTag) t);
            addFreshEntity(e);
        }
    }

    private static <T extends Comparable<T>> String value(BlockState state, Property<T> p) { return String.valueOf(state.getValue(p)); }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        for (T v : p.getPossibleValues()) if (String.valueOf(v).equals(value)) return state.setValue(p, v);
        return state;
    }

    public enum ExplosionInteraction { NONE, TNT }
}
