// Stand-in for Minecraft's Level (host, not available here): keeps block states, entities, game and day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime, dayTime;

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
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        return !state.equals(blocks.put(pos.immutable(), state));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return removeBlock(pos, false); }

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
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = c.offset(dx, dy, dz);
            if (interaction != ExplosionInteraction.NONE && !getBlockState(p).isAir() && p.getCenter().distanceTo(centre) <= radius)
                explosion.getToBlow().add(p);
        }
        List<Entity> hit = new ArrayList<>();
        for (Entity e : entities) if (e != source && e.position().distanceTo(centre) <= radius * 2) hit.add(e);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        for (BlockPos p : explosion.getToBlow()) removeBlock(p, false);
        DamageSource damage = new DamageSource(DamageTypes.EXPLOSION, source, source);
        for (Entity e : hit) {
            double impact = 1 - e.position().distanceTo(centre) / (radius * 2);
            e.hurt(damage, (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
        return explosion;
    }

    /** Host side: one game tick of this level. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
