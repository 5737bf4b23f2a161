/*
 * Runs server-side drone flights from launch until impact, crash or cancellation. `launch`
 * validates a configured `LaunchStand`, then records a `Flight` and the stand item's id in the
 * per-server `FlightData`, persists it, and only then empties the stand. Each server tick, `tick`
 * moves every flight along an `ArcRoute`, holds chunk tickets around it, steers with
 * `FlightPhysics` and sweeps the rotated airframe against blocks before moving its visual entity.
 * Each tick ends with a move, a detour, a hold, an `impact`, a `crash` or a `cancel`. `cancel`
 * removes the flight from `FlightData`, releases its tickets, discards its entity and persists, so
 * `crash` and `impact` both go through it. On server stop, tickets and entities are released and
 * the journal is written.
 */
package ru.zentedex.geran;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import ru.zentedex.claims.ClaimData;

public final class FlightService {
    /**
     * Region tickets are keyed by flight UUID, so each flight's 3x3 chunk set can be added and
     * removed without touching another flight's tickets; 80 is the lifespan argument given to
     * `TicketType.create`.
     */
    static final TicketType<UUID> TICKET = TicketType.create("zentedex_geran", UUID::compareTo, 80);

    static ServerLevel level(MinecraftServer server, FlightData.Flight flight) {
        // Returns null when the server has no level for the stored dimension id; callers treat
        // that as cancel or skip.
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(flight.dimension)));
    }

    /**
     * Returns false outside the world border, within 128 + margin blocks of world spawn
     * (horizontal distance), or if any column in the (2·margin+1)² square at pos's height is
     * claimed. With margin 4, the spawn radius is 132 and 81 positions are checked.
     */
    static boolean safeArea(ServerLevel level, BlockPos pos, int margin) {
        if (!level.getWorldBorder().isWithinBounds(pos)) return false;
        BlockPos spawn = level.getSharedSpawnPos();
        // The offsets are widened to long before squaring, so far-out coordinates cannot overflow
        // int.
        long sdx = (long) pos.getX() - spawn.getX();
        long sdz = (long) pos.getZ() - spawn.getZ();
        long protection = 128L + margin;
        if (sdx * sdx + sdz * sdz < protection * protection) return false;
        ClaimData claims = ClaimData.get(level.getServer());
        for (int x = pos.getX() - margin; x <= pos.getX() + margin; x++) {
            for (int z = pos.getZ() - margin; z <= pos.getZ() + margin; z++) {
                if (claims.at(level, new BlockPos(x, pos.getY(), z)) != null) return false;
            }
        }
        return true;
    }

    /**
     * Stores the reason on the stand and logs it, and returns false so callers can write `return
     * reject(...)`.
     */
    static boolean reject(LaunchStand stand, String reason) {
        stand.lastFailure = reason;
        LogUtils.getLogger().info("SVO launch rejected core={} variant={} reason={}",
            stand.getBlockPos(), GeranMod.variant(stand.drone), reason);
        return false;
    }

    /**
     * Returns true only after the flight and consumed id are durably written; every earlier exit
     * leaves the drone on the stand, except a previously consumed item id.
     */
    public static boolean launch(LaunchStand stand) {
        // Exits that return false without calling `reject` leave this generic message as the
        // stand's failure text.
        stand.lastFailure = "Проверьте дрон, координаты и разрешение запусков.";
        if (!GeranConfig.LAUNCH_ENABLED.get() || !(stand.getLevel() instanceof ServerLevel level)
            || stand.owner == null || !stand.configured || stand.drone.isEmpty()) return false;
        // A missing stand top is placed only when the space above the core is air; any other block
        // there aborts the launch.
        if (!level.getBlockState(stand.getBlockPos().above()).is(GeranMod.STAND_TOP.get())) {
            if (!level.getBlockState(stand.getBlockPos().above()).isAir()) return false;
            level.setBlock(stand.getBlockPos().above(), GeranMod.STAND_TOP.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        // Ramped stands also require their platform to be intact.
        if (stand.getBlockState().getValue(LaunchStandBlock.RAMPED) && !LaunchPlatform.intact(level, stand.getBlockPos()))
            return reject(stand, "Площадка повреждена. Владелец может восстановить её правым кликом.");
        int v = GeranMod.variant(stand.drone);
        // A variant of 0 aborts the launch.
        if (v == 0) return false;
        FlightData data = FlightData.get(level.getServer());
        // Caps concurrent flights at `FlightRules.MAX_FLIGHTS`; the check runs before anything is
        // recorded.
        if (data.flights.size() >= FlightRules.MAX_FLIGHTS)
            return reject(stand, "В воздухе уже5 дронов. Дождитесь завершения полётов.");
        // The consumed-id journal only grows here, so launching stops once it holds 100,000 ids.
        if (data.consumed.size() >= 100_000)
            return reject(stand, "Журнал запусков достиг лимита; обратитесь к администратору.");
        UUID itemId = stand.itemId();
        // An item id is launched at most once; a repeat is removed from the stand and no flight is
        // created.
        if (data.consumed.contains(itemId)) {  // this item was already launched once
            stand.drone = ItemStack.EMPTY;
            stand.promote();
            stand.setChanged();
            return false;
        }
        BlockPos core = stand.getBlockPos();
        Vec3 origin = LaunchPlatform.launchPosition(stand);
        Vec3 destination = Vec3.atCenterOf(stand.target);
        // Both the route endpoints and the target block must pass `FlightRules` and the world
        // border before any state changes.
        if (!FlightRules.validTarget(new FlightRules.Point(origin.x, origin.y, origin.z),
            new FlightRules.Point(destination.x, destination.y, destination.z),
            level.getMinBuildHeight(), level.getMaxBuildHeight()) || !level.getWorldBorder().isWithinBounds(stand.target))
            return false;
        Direction facing = LaunchPlatform.facing(stand.getBlockState());
        // Probes the launch corridor as a segment 8 blocks along the pad facing and 3.3 blocks up
        // from the launch position.
        Vec3 endProbe = origin.add(facing.getStepX() * 8, 3.3, facing.getStepZ() * 8);
        // Launch fails closed while the chunks of the launch corridor are not loaded.
        if (!loadedEnvelope(level, origin, endProbe, v))
            return reject(stand, "Чанки коридора запуска ещё не загружены; повторите запуск.");
        // Uses the same -22.5° climb pitch that a freshly spawned visual gets, and passes the
        // stand position so the launching stand and its platform are ignored.
        BlockHitResult launchCollision = clipAirframe(level, origin, endProbe, v, null,
            facing.toYRot(), -22.5F, 0F, stand.getBlockPos());
        if (launchCollision.getType() != HitResult.Type.MISS)
            return reject(stand, "Коридор запуска перекрыт блоком на " +
                launchCollision.getBlockPos().toShortString() + ".");
        // Cruise ceiling is 32 blocks above the higher endpoint, kept 8 below build height.
        // Example: origin y 70, target y 64, max 320 gives min(312, 102) = 102.
        double ceiling = Math.min(level.getMaxBuildHeight() - 8.0,
            Math.max(origin.y, destination.y) + 32.0);
        FlightData.Flight f = new FlightData.Flight(UUID.randomUUID(), stand.owner,
            level.dimension().location().toString(), v, origin.x, origin.y, origin.z,
            destination.x, destination.y, destination.z, ceiling);
        // The pad facing becomes the departure heading (lx, lz). Initial velocity is 0.22 blocks
        // per tick along it and 0.1 upward.
        f.lx = facing.getStepX();
        f.lz = facing.getStepZ();
        f.vx = f.lx * 0.22;
        f.vz = f.lz * 0.22;
        f.vy = 0.1;
        // Both maps change before the durable write; if the write throws, both entries are rolled
        // back and the exception propagates, so the stand keeps its drone.
        data.consumed.add(itemId);
        data.flights.put(f.id, f);
        try {
            data.durable(level.getServer());
        } catch (RuntimeException e) {
            data.flights.remove(f.id);
            data.consumed.remove(itemId);
            throw e;
        }
        // The stand is emptied only after persistence has succeeded.
        stand.drone = ItemStack.EMPTY;
        stand.promote();
        stand.setChanged();
        level.sendParticles(ParticleTypes.CLOUD, origin.x, origin.y - 1, origin.z, 24, .6, .2, .6, .1);
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y - 1, origin.z, 16, .3, .3, .3, .05);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.NEUTRAL, 2, .6f);
        LogUtils.getLogger().info("Geran launch {} owner={} variant={} target={}",
            f.id, f.owner, v, stand.target);
        return true;
    }

    /**
     * When the flight changes chunk, the old 3x3 set is released before the new one is added, so a
     * flight holds at most one set. Re-adding the same centre each tick keeps the tickets alive.
     */
    static void tickets(ServerLevel level, FlightData.Flight f, ChunkPos center) {
        if (f.ticket != null && !f.ticket.equals(center)) release(level, f);
        f.ticket = center;
        // Tickets cover the three-by-three chunks around the flight's chunk.
        for (int cx = center.x - 1; cx <= center.x + 1; cx++)
            for (int cz = center.z - 1; cz <= center.z + 1; cz++)
                level.getChunkSource().addRegionTicket(TICKET, new ChunkPos(cx, cz), 0, f.id);
    }

    /**
     * Must mirror the loops in `tickets`, because it removes the tickets around the stored centre;
     * a null centre means nothing is held.
     */
    static void release(ServerLevel level, FlightData.Flight f) {
        if (f.ticket == null) return;
        for (int cx = f.ticket.x - 1; cx <= f.ticket.x + 1; cx++)
            for (int cz = f.ticket.z - 1; cz <= f.ticket.z + 1; cz++)
                level.getChunkSource().removeRegionTicket(TICKET, new ChunkPos(cx, cz), 0, f.id);
        f.ticket = null;
    }

    /**
     * Idempotent: an unknown or already removed id returns at once. Removal happens first, so the
     * tick loop's `containsKey` check skips the flight even if it is still in the snapshot.
     */
    public static void cancel(MinecraftServer server, UUID id) {
        FlightData data = FlightData.get(server);
        FlightData.Flight f = data.flights.remove(id);
        if (f == null) return;
        ServerLevel level = level(server, f);
        if (level != null) release(level, f);
        if (f.visual != null) f.visual.discard();
        data.durable(server);
    }

    /**
     * Each flight's failure is contained: it is logged and that flight alone is cancelled, so the
     * other flights keep ticking.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        FlightData data = FlightData.get(server);
        // Iterates over a snapshot, because ticking a flight can remove flights from the live map.
        for (FlightData.Flight f : List.copyOf(data.flights.values())) {
            try {
                if (data.flights.containsKey(f.id)) tick(server, data, f);
            } catch (Exception e) {
                LogUtils.getLogger().error("Geran flight aborted {}", f.id, e);
                cancel(server, f.id);
            }
        }
    }

    /**
     * One tick: pick an aim from the route, detour or departure heading. Then keep chunks loaded,
     * ensure the visual exists, and avoid obstacles. Finally steer, sweep, move and check for
     * impact. Any early return leaves position and velocity unchanged for that tick.
     */
    static void tick(MinecraftServer server, FlightData data, FlightData.Flight f) {
        ServerLevel level = level(server, f);
        // At 20 ticks per second, 24000 ticks is 20 minutes of age, including ticks spent waiting
        // or blocked.
        if (level == null || ++f.age > 24000) { // ~20 minutes
            cancel(server, f.id);
            return;
        }
        Vec3 pos = new Vec3(f.x, f.y, f.z);
        FlightRules.Point point = new FlightRules.Point(f.x, f.y, f.z);
        // Taken from the UUID's low bit, so the side used for the arc and detours stays fixed for
        // the flight's lifetime.
        int handedness = (f.id.getLeastSignificantBits() & 1L) == 0L ? 1 : -1;
        // The route runs from the launch point (ax..az) to the target (tx..tz) and is built on the
        // first tick it is missing.
        if (f.route == null) f.route = ArcRoute.build(
            new FlightRules.Point(f.ax, f.ay, f.az),
            new FlightRules.Point(f.tx, f.ty, f.tz),
            level.getMaxBuildHeight(), handedness);
        // Clamps a cursor left over from a longer route before advancing it against the current
        // position.
        f.cursor = Math.min(f.cursor, f.route.size() - 1);
        f.cursor = ArcRoute.advance(f.route, f.cursor, point);
        // Chases at least two points past the cursor, or the skip index if obstacle handling
        // pushed it further, never beyond the last point. Example: cursor 10, skip 20, size 30
        // gives 20; cursor 28 gives 29.
        int lookahead = Math.min(f.route.size() - 1, Math.max(f.cursor + 2, f.skip));
        FlightRules.Point chasePoint = f.route.get(lookahead);
        Vec3 aim = new Vec3(chasePoint.x(), chasePoint.y(), chasePoint.z());
        // An active detour overrides the route point until its countdown ends or the drone is
        // within √2 blocks of the detour point.
        if (f.detour > 0) {
            aim = new Vec3(f.dx, f.dy, f.dz);
            f.detour--;
            if (f.detour == 0 || pos.distanceToSqr(aim) < 2.0) {
                f.detour = 0;
                aim = new Vec3(chasePoint.x(), chasePoint.y(), chasePoint.z());
            }
        }
        // During departure, aim ahead and upward along the pad's facing.
        if (!f.falling && f.motion < 35
            && Math.hypot(f.lx, f.lz) > 0.1)
            aim = pos.add(f.lx * 14.0,
                5.8,
                f.lz * 14.0);
        // Speed ramps from 35% at age 0 to full speed by age 33 (0.35 + 33/50 ≥ 1). Example: age
        // 10 gives 0.55 of the variant's speed.
        double speed = FlightRules.speed(f.variant) * Math.min(1.0, 0.35 + f.age / 50.0);
        // This provisional step is used only for the border, chunk and obstacle checks below; the
        // real move uses the steered velocity.
        FlightRules.Point nextPoint = FlightRules.step(point,
            new FlightRules.Point(aim.x, aim.y, aim.z), speed);
        Vec3 next = new Vec3(nextPoint.x(), nextPoint.y(), nextPoint.z());
        // Leaving the world border cancels the flight.
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(next))) {
            cancel(server, f.id);
            return;
        }
        // Tickets follow the provisional position. Missing chunks in the 3x3 set are requested,
        // and the flight holds still until all are present.
        ChunkPos moved = new ChunkPos(BlockPos.containing(next));
        tickets(level, f, moved);
        boolean loaded = true;
        for (int cx = moved.x - 1; cx <= moved.x + 1; cx++)
            for (int cz = moved.z - 1; cz <= moved.z + 1; cz++)
                if (!level.getChunkSource().hasChunk(cx, cz)) {
                    loaded = false;
                    level.getChunkSource().getChunkFuture(cx, cz, ChunkStatus.FULL, true);
                }
        if (!loaded) {
            // 1200 ticks of waiting is one minute.
            if (++f.waiting > 1200) cancel(server, f.id); // one minute
            return;
        }
        f.waiting = 0;
        // The body is recreated from flight state whenever it is missing or removed. Health is at
        // least 1 so the new entity starts alive.
        if (f.visual == null || f.visual.isRemoved()) {
            f.visual = GeranMod.DRONE.get().create(level);
            if (f.visual == null) {
                // Without a visible body the flight cannot continue.
                cancel(server, f.id);
                return;
            }
            f.visual.flight = f.id;
            f.visual.variant(f.variant);
            f.visual.moveTo(pos.x, pos.y, pos.z);
            f.visual.setYRot((float) Math.toDegrees(Math.atan2(-f.lx, f.lz)));
            f.visual.setXRot(-22.5F);
            f.visual.setHealth(Math.max(1.0F, f.hp));
            f.visual.downed(f.falling);
            if (!level.addFreshEntity(f.visual)) {
                cancel(server, f.id);
                return;
            }
        }

        // Obstacles are probed both on this tick's step and on a segment up to 8 blocks toward the
        // aim.
        BlockHitResult sweep = clipLarge(level, pos, next, f.variant, f.visual);
        boolean impactDue = pos.distanceToSqr(new Vec3(f.tx, f.ty, f.tz))
            < Math.pow(FlightRules.radius(f.variant) + 4, 2);
        Vec3 ahead = pos.add(aim.subtract(pos).normalize().scale(Math.min(8.0, pos.distanceTo(aim))));
        // Avoidance is off while falling or within blast radius + 4 of the target, so a hit near
        // the target becomes an impact rather than a detour.
        if ((!f.falling) && !impactDue && (sweep.getType() != HitResult.Type.MISS
            || clipLarge(level, pos, ahead, f.variant, f.visual).getType() != HitResult.Type.MISS)) {
            // Skip ahead along the route and look for a clear detour leg.
            f.skip = Math.min(f.route.size() - 1, Math.max(f.skip + 4, f.cursor + 8));
            // A candidate leg is accepted only if its end is inside the border, its chunks are
            // loaded, and the airframe sweep along it is clear.
            FlightRules.Point detour = ArcRoute.detour(point, f.route.get(f.skip),
                f.hx, f.hz, handedness, level.getMinBuildHeight(), level.getMaxBuildHeight(),
                leg -> {
                    Vec3 from = new Vec3(leg.from().x(), leg.from().y(), leg.from().z());
                    Vec3 edge = new Vec3(leg.to().x(), leg.to().y(), leg.to().z());
                    return level.getWorldBorder().isWithinBounds(BlockPos.containing(edge))
                        && loadedEnvelope(level, from, edge, f.variant)
                        && clipLarge(level, from, edge, f.variant, f.visual).getType() == HitResult.Type.MISS;
                });
            // With no clear leg the flight holds position; `blocked` resets only when a detour is
            // found, so 200 consecutive failures cancel without an explosion.
            if (detour == null) {
                if (++f.blocked > 200) { // ~10 s without a clear detour
                    LogUtils.getLogger().warn("Geran route blocked {}; cancelling without explosion", f.id);
                    cancel(server, f.id);
                }
                return; // never dive through the obstacle
            }
            f.blocked = 0;
            f.dx = detour.x();
            f.dy = detour.y();
            f.dz = detour.z();
            // The detour point is chased for up to 80 ticks.
            f.detour = 80;
            aim = new Vec3(detour.x(), detour.y(), detour.z());
            FlightRules.Point detourStep = FlightRules.step(point, detour, speed);
            clipLarge(level, pos, new Vec3(detourStep.x(), detourStep.y(), detourStep.z()), f.variant, f.visual);
        }
        // Descent mode needs an aim more than 0.2 below, progress past the route's midpoint, and a
        // height more than 2 blocks above the target.
        boolean descending = !f.falling && aim.y < pos.y - 0.2 &&
            Math.max(f.cursor, f.skip) > f.route.size() / 2 &&
            pos.y > f.ty + 2.0;
        // Steering is capped by the variant's full speed, not the ramped speed used for the
        // provisional step.
        FlightPhysics.Velocity steered = FlightPhysics.steer(new FlightPhysics.Velocity(f.vx, f.vy, f.vz),
            new FlightRules.Point(aim.x - pos.x, aim.y - pos.y, aim.z - pos.z),
            FlightRules.speed(f.variant), descending, f.falling);
        Vec3 velocity = new Vec3(steered.x(), steered.y(), steered.z());
        // Leaving the border or dropping more than 4 below build bottom ends the flight as a
        // crash, not a plain cancel.
        next = pos.add(velocity);
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(next))
            || next.y < level.getMinBuildHeight() - 4) {
            crash(server, f, pos);
            return;
        }
        // An unloaded envelope skips the tick without committing velocity.
        if (!loadedEnvelope(level, pos, next, f.variant)) return;
        sweep = clipLarge(level, pos, next, f.variant, f.visual);
        // A sweep hit is an armed impact only when close to the target and not falling; otherwise
        // it is a crash at the hit point.
        if (sweep.getType() != HitResult.Type.MISS) {
            if (impactDue && !f.falling) impact(server, f, sweep.getLocation());
            else crash(server, f, sweep.getLocation());
            return;
        }
        // Velocity is committed only after the sweep came back clear.
        f.vx = steered.x();
        f.vy = steered.y();
        f.vz = steered.z();
        f.visual.setDeltaMovement(velocity);
        // The swept test above makes this collision-checked movement deliberate:
        // the armed impact must be positioned by rules, never by terrain sliding.
        f.visual.move(MoverType.SELF, velocity);
        // A deviation over 0.05 blocks (0.0025 squared) between where the entity ended up and
        // where it was sent counts as a collision at the actual position.
        Vec3 actual = f.visual.position();
        if (actual.distanceToSqr(next) > 0.0025) {
            if (impactDue && !f.falling) impact(server, f, actual);
            else crash(server, f, actual);
            return;
        }
        // `motion` counts completed moves; at 35 it ends the departure climb and stops
        // `sourceSupport` from masking the stand.
        pos = actual;
        f.x = pos.x;
        f.y = pos.y;
        f.z = pos.z;
        f.motion++;
        // The horizontal heading, used for detours, keeps its last value when the drone moves
        // almost straight up or down.
        double horizontal = Math.hypot(velocity.x, velocity.z);
        if (horizontal > 0.0001) {
            f.hx = velocity.x / horizontal;
            f.hz = velocity.z / horizontal;
        }
        // Orientation is cosmetic and interpolated toward the direction of travel.
        float previousYaw = f.visual.getYRot();
        // Follows the entity yaw convention: travel along +z gives 0°, along +x gives atan2(-1, 0)
        // = -90°.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
        float yaw = net.minecraft.util.Mth.rotLerp(0.35F, previousYaw, targetYaw);
        f.visual.setYRot(yaw);
        f.visual.yBodyRot = yaw;
        f.visual.yHeadRot = yaw;
        f.visual.setXRot(net.minecraft.util.Mth.lerp(0.25F, f.visual.getXRot(),
            FlightPhysics.entityPitch(steered)));
        // Bank into turns; a falling airframe keeps spinning.
        float targetRoll = f.falling ? f.visual.roll() + 8F
            : Mth.clamp(Mth.wrapDegrees(targetYaw - previousYaw) * 1.3F, -28F, 28F);
        f.visual.roll(Mth.rotLerp(0.18F, f.visual.roll(), targetRoll));
        // Trail particles every fourth tick: large smoke while falling, flame for variant 4,
        // otherwise smoke.
        if (f.age % 4 == 0) {
            level.sendParticles(f.falling ? ParticleTypes.LARGE_SMOKE :
                (f.variant == 4 ? ParticleTypes.FLAME : ParticleTypes.SMOKE),
                pos.x, pos.y + 0.4, pos.z, f.falling ? 6 : 2, .12, .12, .12, .02);
        }
        // Impact is triggered when the target lies within 0.8 by `targetDistance`, measured from
        // the tick's start point and new position.
        if (!f.falling && FlightPhysics.targetDistance(new FlightRules.Point(f.tx, f.ty, f.tz),
            point, new FlightRules.Point(pos.x, pos.y, pos.z)) < .8)
            impact(server, f, pos);
        else {
            // Periodically mark the flight state dirty and persist it.
            if (f.age % 20 == 0) data.setDirty();
            if (f.age % 100 == 0) data.durable(server);
        }
    }

    /**
     * Mirrors the entity's health into the flight, pinned to 0 once falling, and persists
     * immediately so damage survives a restart.
     */
    public static void recordDamage(MinecraftServer server, GeranDrone drone) {
        FlightData data = FlightData.get(server);
        FlightData.Flight f = data.flights.get(drone.flight);
        if (f == null) return;
        f.hp = f.falling ? 0F : drone.getHealth();
        data.durable(server);
        LogUtils.getLogger().info("SVO hull flight={} health={} downed={}", f.id, f.hp, f.falling);
    }

    /**
     * One-way: only a non-falling flight is downed. Once falling, route chasing, avoidance and
     * armed impact stop, and the flight can only end in a crash or cancel.
     */
    public static void shotDown(MinecraftServer server, UUID id) {
        FlightData data = FlightData.get(server);
        FlightData.Flight f = data.flights.get(id);
        if (f == null || f.falling) return;
        f.falling = true;
        f.hp = 0F;
        if (f.visual != null) f.visual.downed(true);
        data.durable(server);
        LogUtils.getLogger().info("SVO shot down {}; falling without armed explosion", id);
    }

    /**
     * The level is resolved before `cancel` removes the flight. A crash only shows smoke and
     * sound; no explosion or block change happens.
     */
    static void crash(MinecraftServer server, FlightData.Flight f, Vec3 stop) {
        ServerLevel level = level(server, f);
        cancel(server, f.id);
        if (level != null) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, stop.x, stop.y, stop.z, 20, .8, .6, .8, .04);
            level.playSound(null, stop.x, stop.y, stop.z, SoundEvents.IRON_GOLEM_DAMAGE,
                SoundSource.NEUTRAL, 1.5f, .8f);
        }
        LogUtils.getLogger().info("SVO airframe lost {} at={} downed={}", f.id, stop, f.falling);
    }

    /**
     * The visual is read before `cancel` so it can still be passed as the explosion source.
     */
    static void impact(MinecraftServer server, FlightData.Flight f, Vec3 at) {
        ServerLevel level = level(server, f);
        GeranDrone visual = f.visual;
        int r = FlightRules.radius(f.variant);
        cancel(server, f.id);
        if (level == null) return;
        LogUtils.getLogger().info("Geran impact {} variant={} radius={} at={} claimsBypass=true",
            f.id, f.variant, r, at);
        // The explosion is issued within a `GeranDamageScope` opened with the flight id and closed
        // right after.
        try (GeranDamageScope ignored = new GeranDamageScope(f.id)) {
            level.explode(visual, at.x, at.y, at.z, FlightRules.blast(f.variant),
                Level.ExplosionInteraction.NONE);
        }
        // The explosion breaks no blocks; the crater is carved directly.
        BlockPos center = BlockPos.containing(at);
        // Vertical range is -r to r/3, so the crater lies mostly below the impact point; r = 6
        // gives dy -6..2. `FlightRules.crater` decides the shape, and only loaded, in-border,
        // non-air blocks inside build height are cleared.
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r / 3; dy++)
            for (int dz = -r; dz <= r; dz++) if (FlightRules.crater(dx, dy, dz, r)) {
                BlockPos pos = center.offset(dx, dy, dz);
                if (level.hasChunkAt(pos) && level.getWorldBorder().isWithinBounds(pos)
                    && !level.getBlockState(pos).isAir() && !level.isOutsideBuildHeight(pos))
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        impactEffects(level, at, f.variant, r);
        ignite(level, center, r);
        LogUtils.getLogger().info("Geran impact {} radius={} at={}", f.id, r, at);
    }

    /** Checks that every chunk the swept airframe can touch, including its
     * wingspan, is loaded. */
    static boolean loadedEnvelope(ServerLevel level, Vec3 from, Vec3 to, int variant) {
        // Pads the segment's bounds by 0.75 of the span plus 0.5. Flooring before `>> 4` gives
        // correct chunk indices for negative coordinates; x = -0.5 with radius 1 gives floor(-1.5)
        // = -2, then chunk -1.
        double radius = FlightRules.span(variant) * .75 + .5;
        int minChunkX = net.minecraft.util.Mth.floor(Math.min(from.x, to.x) - radius) >> 4;
        int maxChunkX = net.minecraft.util.Mth.floor(Math.max(from.x, to.x) + radius) >> 4;
        int minChunkZ = net.minecraft.util.Mth.floor(Math.min(from.z, to.z) - radius) >> 4;
        int maxChunkZ = net.minecraft.util.Mth.floor(Math.max(from.z, to.z) + radius) >> 4;
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++)
                if (!level.getChunkSource().hasChunk(x, z)) return false;
        return true;
    }

    static BlockHitResult clipLarge(ServerLevel level, Vec3 from, Vec3 to,
                                    int variant, Entity movingEntity) {
        // Drones are swept in their current orientation; any other entity is swept unrotated.
        if (movingEntity instanceof GeranDrone drone) {
            return clipAirframe(level, from, to, variant, movingEntity,
                drone.getYRot(), drone.getXRot(), drone.roll());
        }
        return clipAirframe(level, from, to, variant, movingEntity, 0F, 0F, 0F);
    }

    /** A departing flight originates on its owner's launch stand and must be
     * allowed to clear that stand without colliding with it. */
    static BlockPos sourceSupport(ServerLevel level, Entity movingEntity) {
        // Masks the stand only during departure (fewer than 35 moves, not falling). It checks two
        // positions derived from the launch point: 3 back along the heading and 3 down, or 2.8
        // straight down. The block there must be a stand with the flight's owner.
        if (!(movingEntity instanceof GeranDrone drone) || drone.flight == null) return null;
        FlightData.Flight f = FlightData.get(level.getServer()).flights.get(drone.flight);
        if (f == null || f.falling || f.motion >= 35) return null;
        BlockPos platformCore = BlockPos.containing(f.ax - f.lx * 3, f.ay - 3, f.az - f.lz * 3);
        for (BlockPos candidate : new BlockPos[]{platformCore,
            BlockPos.containing(f.ax, f.ay - 2.8, f.az)}) {
            if (level.hasChunkAt(candidate)
                && level.getBlockEntity(candidate) instanceof LaunchStand stand
                && f.owner.equals(stand.owner)) return candidate;
        }
        return null;
    }

    static BlockHitResult clipAirframe(ServerLevel level, Vec3 from, Vec3 to,
                                       int variant, Entity movingEntity,
                                       float yaw, float pitch, float roll) {
        return clipAirframe(level, from, to, variant, movingEntity, yaw, pitch, roll,
            sourceSupport(level, movingEntity));
    }

    static BlockHitResult clipAirframe(ServerLevel level, Vec3 from, Vec3 to,
                                       int variant, Entity movingEntity,
                                       float yaw, float pitch, float roll,
                                       BlockPos source) {
        // Sweeps a three-by-three grid of rays at two heights across the rotated
        // airframe and keeps the nearest hit.
        BlockGetter blocks = source == null ? level : new BlockGetter() {
            @Override public BlockEntity getBlockEntity(BlockPos pos) {
                return level.getBlockEntity(pos);
            }

            @Override public int getHeight() { return level.getHeight(); }
            @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }

            @Override public BlockState getBlockState(BlockPos pos) {
                BlockState state = level.getBlockState(pos);
                boolean supportBlock = pos.equals(source) && state.is(GeranMod.STAND.get())
                    || pos.equals(source.above()) && state.is(GeranMod.STAND_TOP.get())
                    || state.is(GeranMod.PLATFORM.get())
                        && PlatformPartBlock
                            .core(pos, state).equals(source);
                // The launching stand and its platform are treated as air.
                return supportBlock ? Blocks.AIR.defaultBlockState() : state;
            }

            // Fluid comes from the masked state, so masked blocks carry no fluid.
            @Override public FluidState getFluidState(BlockPos pos) {
                return getBlockState(pos).getFluidState();
            }
        };
        // The default is a miss at the destination, returned when no ray hits.
        BlockHitResult best = BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        double bestDistance = Double.MAX_VALUE;
        // Rays sit at -half, 0 and +half of the span on two axes, and at ±0.35 on the third, for
        // 18 rays, each rotated by the airframe orientation.
        double half = FlightRules.span(variant) * .5;
        for (double x : new double[]{-half, 0, half}) {
            for (double z : new double[]{-half, 0, half}) {
                for (double y : new double[]{-.35, .35}) {
                    var o = FlightPhysics.airframeOffset(x, y, z, yaw, pitch, roll);
                    Vec3 start = from.add(o.x(), o.y(), o.z());
                    Vec3 end = to.add(o.x(), o.y(), o.z());
                    BlockHitResult h = blocks.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.ANY, movingEntity));
                    // The nearest hit is measured from its own ray start. Its fraction along that
                    // ray is mapped onto the centre path from→to, so the result gives the airframe
                    // centre at contact. Example: 1 block along a 4-block ray gives fraction 0.25.
                    if (h.getType() != HitResult.Type.MISS && start.distanceToSqr(h.getLocation()) < bestDistance) {
                        bestDistance = start.distanceToSqr(h.getLocation());
                        double length = start.distanceToSqr(end);
                        double fraction = length < 1.0e-10 ? 0 : Math.min(1, Math.sqrt(bestDistance / length));
                        best = new BlockHitResult(from.lerp(to, fraction), h.getDirection(), h.getBlockPos(), h.isInside());
                    }
                }
            }
        }
        return best;
    }

    /**
     * Particle counts and explosion volume grow with variant; spreads grow with radius. Two rings
     * of 18 clouds, 20° apart, sit at 0.4r and 0.7r.
     */
    static void impactEffects(ServerLevel level, Vec3 at, int variant, int r) {
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 24 + variant * 8, r * .3, 2, r * .3, .12);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1, at.z, 16 + variant * 4, 2, 2, 2, .16);
        for (int ring = 0; ring < 2; ring++) {
            for (int i = 0; i < 18; i++) {
                double angle = i * Math.PI / 9;
                double spread = r * (.4 + ring * .3);
                level.sendParticles(ParticleTypes.CLOUD, at.x + Math.cos(angle) * spread,
                    at.y + .2 + ring * .3, at.z + Math.sin(angle) * spread, 1, .1, .1, .1, .08);
            }
        }
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE,
            SoundSource.BLOCKS, 3 + variant, .55f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
            SoundSource.BLOCKS, 2, .65f);
    }

    /** Bounded cosmetic fire: at most 64 cinder blocks are placed. */
    static void ignite(ServerLevel level, BlockPos center, int r) {
        int placed = 0;
        for (int dx = -r; dx <= r && placed < 64; dx++) for (int dz = -r; dz <= r && placed < 64; dz++) {
            if (dx * dx + dz * dz > r * r || (dx * dx + dz * dz) % 5 != 0) continue;
            BlockPos top = center;
            for (int dy = r / 3 + 1; dy >= -r - 1; dy--) {
                top = center.offset(dx, dy, dz);
                if (level.hasChunkAt(top) && level.getWorldBorder().isWithinBounds(top)
                    && level.getBlockState(top).isAir()
                    && level.getBlockState(top.below()).isFaceSturdy(level, top.below(), Direction.UP)
                    && !level.getBlockState(top.below()).hasBlockEntity()) {
                    level.setBlock(top, GeranMod.CINDERS.get().defaultBlockState(), Block.UPDATE_ALL);
                    placed++;
                    break;
                }
            }
        }
    }

    /**
     * Visual fields are nulled so the next server start recreates the bodies from saved state. A
     * failed journal write is logged instead of thrown, so shutdown continues.
     */
    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        FlightData data = FlightData.get(server);
        // Release chunk tickets and discard the visual entities.
        for (FlightData.Flight flight : data.flights.values()) {
            ServerLevel level = level(server, flight);
            if (level != null) release(level, flight);
            if (flight.visual != null) {
                flight.visual.discard();
                flight.visual = null;
            }
        }
        try {
            data.durable(server);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Geran shutdown journal write failed; preserve existing journal", e);
        }
    }
}
