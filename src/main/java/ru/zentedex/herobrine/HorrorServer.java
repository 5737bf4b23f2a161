/*
 * Drives per-player scare events on the server, all timed against the overworld game clock. Every
 * 100 ticks the tick handler finds players whose due time has passed, reschedules them, picks an
 * event kind and hands it to manifest, which finds a position and sends a Manifestation packet;
 * chat events go through echo instead. An attack (kind 10) also queues an Attack that the start of
 * each later tick resolves 40 ticks on, while the striking set lets the two damage handlers cap
 * the hit and cancel death. All state sits in static maps keyed by player UUID, emptied on logout
 * and server stop.
 */
package ru.zentedex.herobrine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HorrorServer {
    /**
     * Game time at which each player's next event is due; a player with no entry is only scheduled
     * on the next 100-tick pass, not given an event.
     */
    private static final Map<UUID, Long> due = new HashMap<>();
    /**
     * Game time until which a player counts as in combat and so is not eligible.
     */
    private static final Map<UUID, Long> combat = new HashMap<>();
    /**
     * Game time of each player's last attack for the 12000-tick cooldown; a missing entry defaults
     * to -12000, so a player's first attack is not held back.
     */
    private static final Map<UUID, Long> lastAttack = new HashMap<>();
    /**
     * Consent each client reported; a player with no entry gets no events except clears.
     */
    private static final Map<UUID, HorrorConsent> preferences = new HashMap<>();
    /**
     * A queued attack: when it lands, where the player stood when it was queued, where the figure
     * stands, and the dimension it belongs to.
     */
    private record Attack(long when, Vec3 start, Vec3 ghost, ResourceKey<Level> dimension) {}
    /**
     * Players currently being hit by a queued attack; the damage and death handlers act only on
     * these.
     */
    private static final Set<UUID> striking = new HashSet<>();
    private static final Map<UUID, Attack> pending = new HashMap<>();
    /**
     * Overworld time gives one clock across dimensions, so stored due times stay valid when a
     * player changes dimension.
     */
    private static long now(ServerPlayer player) { return player.server.overworld().getGameTime(); }
    /**
     * When the config makes scares mandatory, all three consent flags are forced true whatever the
     * client sent. Withdrawing receive or visual consent drops any queued attack at once.
     */
    public static void consent(ServerPlayer player, HorrorConsent value) { HorrorConsent actual = HorrorConfig.mandatory.get() ? new HorrorConsent(true, true, true) : value; preferences.put(player.getUUID(), actual); if (!actual.receive() || !actual.visual()) pending.remove(player.getUUID()); }
    /**
     * Example: min 30, max 60 gives 20 × (30 + 0..30), so 600 to 1200 ticks ahead; a max below min
     * is raised to min so nextInt always gets a positive bound.
     */
    public static void schedule(ServerPlayer player) { int min = HorrorConfig.minSeconds.get(); int max = Math.max(min, HorrorConfig.maxSeconds.get()); due.put(player.getUUID(), now(player) + 20L * (min + player.getRandom().nextInt(max - min + 1))); }
    /**
     * The clear packet carries zero coordinates and zero duration, which Manifestation's
     * constructor checks accept.
     */
    public static void clear(ServerPlayer player) { pending.remove(player.getUUID()); PacketDistributor.sendToPlayer(player, new Manifestation(Manifestation.CLEAR, player.level().dimension().location(), 0, 0, 0, 0, 0)); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent ignored) { due.clear(); combat.clear(); lastAttack.clear(); preferences.clear(); pending.clear(); }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        due.remove(id); combat.remove(id); lastAttack.remove(id); preferences.remove(id); pending.remove(id);
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Both the victim and an attacking player get a 600-tick combat window starting now.
        if (event.getEntity() instanceof ServerPlayer player) combat.put(player.getUUID(), now(player) + 600L);
        if (event.getSource().getEntity() instanceof ServerPlayer player) combat.put(player.getUUID(), now(player) + 600L);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer(); long now = server.overworld().getGameTime();
        Iterator<Map.Entry<UUID, Attack>> pendingIterator = pending.entrySet().iterator();
        while (pendingIterator.hasNext()) {
            Map.Entry<UUID, Attack> entry = pendingIterator.next(); Attack attack = entry.getValue();
            ServerPlayer target = server.getPlayerList().getPlayer(entry.getKey());
            // Attacks are dropped, not delayed, if the target logged out, became inactive, lost
            // visual consent or changed dimension.
            if (target == null || !active(target) || !visualConsent(target) || target.level().dimension() != attack.dimension()) { pendingIterator.remove(); continue; }
            // Entries not yet due stay queued; due ones are removed before resolving, so each
            // attack fires at most once.
            if (now < attack.when()) continue; pendingIterator.remove();
            // The hit lands only if an attack is still allowed, the player moved less than 8
            // blocks (64 is 8 squared) from where it was queued, and the figure's head, 1.6 above
            // its feet, still has a clear line to the player's eyes.
            if (safeAttack(target, now) && target.position().distanceToSqr(attack.start()) < 64.0 && loadedRay(target, attack.ghost().add(0, 1.6, 0), target.getEyePosition())) {
                float amount = safeDamage(target.getHealth(), HorrorConfig.attackDamage.get());
                // The UUID is in striking only around hurt, so clampDamage and preventDeath apply
                // to this hit alone, and finally removes it even if hurt throws. The scare
                // animation is sent only when hurt reports the damage was applied.
                if (amount > 0f) { striking.add(target.getUUID()); try { if (target.hurt(target.damageSources().magic(), amount)) PacketDistributor.sendToPlayer(target, new AttackScare(target.level().dimension().location(), target.getRandom().nextInt(ScareAnimation.COUNT))); } finally { striking.remove(target.getUUID()); } }
            }
        }
        // Everything below runs once every 100 ticks.
        if (now % 100 != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!due.containsKey(player.getUUID())) { schedule(player); continue; } if (now < due.get(player.getUUID())) continue;
            // Players who are due but inactive or ineligible are retried in 1200 to 2400 ticks
            // instead of a full configured interval.
            if (!active(player) || !eligible(player, now)) { due.put(player.getUUID(), now + 20L * (60 + player.getRandom().nextInt(61))); continue; }
            // Rescheduling before the kind is picked restarts the interval even if manifest later
            // returns false.
            schedule(player);
            int kind = player.getRandom().nextInt(100);
            // Rolls 0 to 17 become a chat echo when haunted chat is on, and the loop moves on
            // whether or not echo sent anything.
            if (kind < 18 && HorrorConfig.hauntedChat.get()) { echo(player); continue; }
            // Example mapping: 0–31 → 5, 32–43 → 11, 44–57 → 7, 58–69 → 8, 70–79 → 9, 80–89 →
            // steps, 90–99 → whisper, so a roll of 50 gives 7; with chat off, rolls 0–17 also give
            // 5.
            kind = kind < 32 ? 5 : kind < 44 ? 11 : kind < 58 ? 7 : kind < 70 ? 8 : kind < 80 ? 9 : kind < 90 ? Manifestation.STEPS : Manifestation.WHISPER;
            // kind 10 is the attack
            if (HorrorConfig.attacks.get() && player.getRandom().nextDouble() < HorrorConfig.attackChance.get() && now - lastAttack.getOrDefault(player.getUUID(), -12000L) >= 12000L && visualConsent(player) && safeAttack(player, now)) kind = 10;
            // Visual kinds, including an attack chosen just above, fall back to kind 7 outside
            // night; day time 13000 to 23000 of each 24000-tick day counts as night, so day time
            // 12000 yields 7.
            if (HorrorConfig.nightOnly.get() && (kind == Manifestation.SILHOUETTE || kind == 5 || kind == 6 || kind == 10 || kind == 11)) {
                long time = player.level().getDayTime() % 24000L; if (time < 13000L || time > 23000L) kind = 7;
            }
            manifest(player, kind);
        }
    }

    /**
     * A player can be hunted only while alive, not in creative or spectator, active and with
     * visual consent.
     */
    public static boolean canHunt(ServerPlayer player) { return player.isAlive() && !player.isCreative() && !player.isSpectator() && active(player) && visualConsent(player); }
    /**
     * Active needs the global config switch on, the stored data not paused and the player enabled
     * in that data.
     */
    private static boolean active(ServerPlayer player) { return HorrorConfig.enabled.get() && !HorrorData.get(player.server).paused && HorrorData.get(player.server).enabled(player.getUUID()); }
    /**
     * Missing consent counts as refusal.
     */
    private static boolean visualConsent(ServerPlayer player) { HorrorConsent value = preferences.get(player.getUUID()); return value != null && value.receive() && value.visual(); }
    /**
     * Lowest priority runs after other handlers changed the amount, so the cap applies to the
     * final damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clampDamage(LivingDamageEvent.Pre event) { if (event.getEntity() instanceof ServerPlayer player && striking.contains(player.getUUID())) event.setNewDamage(safeDamage(player.getHealth(), event.getNewDamage())); }
    /**
     * A death cancelled during an attack leaves the player at 4 health.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void preventDeath(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player && striking.contains(player.getUUID())) { event.setCanceled(true); player.setHealth(4f); } }
    /**
     * Keeps at least 4 health: health 10 with 8 requested gives min(8, 6) = 6; health 3 gives 0
     * rather than a negative amount.
     */
    public static float safeDamage(float health, double requested) { return (float)Math.max(0, Math.min(requested, health - 4f)); }
    /**
     * Not eligible while dead, in creative or spectator, sleeping, riding, using an item, in
     * combat, before the grace play time (the play-time stat in ticks against seconds × 20),
     * outside the listed dimensions, or within safeRadius of world spawn, measured horizontally
     * since the player's own Y is used. With alone on, any non-spectator within 32 blocks (1024 =
     * 32²) prevents events.
     */
    private static boolean eligible(ServerPlayer player, long now) { if (!player.isAlive() || player.isCreative() || player.isSpectator() || player.isSleeping() || player.isPassenger() || player.isUsingItem() || combat.getOrDefault(player.getUUID(), 0L) > now) return false; if (player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) < HorrorConfig.graceSeconds.get() * 20L) return false; if (!HorrorConfig.dimensions.get().contains(player.level().dimension().location().toString())) return false; BlockPos origin = player.serverLevel().getSharedSpawnPos(); int radius = HorrorConfig.safeRadius.get(); if (player.distanceToSqr(origin.getX() + .5, player.getY(), origin.getZ() + .5) < (double)radius * radius) return false; return !HorrorConfig.alone.get() || player.serverLevel().players().stream().noneMatch(other -> other != player && !other.isSpectator() && other.distanceToSqr(player) < 1024.0); }
    /**
     * Beyond eligibility, an attack needs at least 8 health, standing on ground, and no water,
     * lava or gliding. All nine blocks under the player and its neighbours must be in loaded
     * chunks, sturdy on top and free of fluid above, and no monster may be within 8 blocks of the
     * bounding box.
     */
    private static boolean safeAttack(ServerPlayer player, long now) { if (!active(player) || !HorrorConfig.attacks.get() || !eligible(player, now) || player.getHealth() < 8f || !player.onGround() || player.isInWaterOrBubble() || player.isInLava() || player.isFallFlying()) return false; BlockPos base = player.blockPosition(); ServerLevel level = player.serverLevel(); for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) { BlockPos foot = base.offset(dx, -1, dz); if (level.getChunkSource().getChunkNow(foot.getX() >> 4, foot.getZ() >> 4) == null) return false; if (!level.getBlockState(foot).isFaceSturdy(level, foot, Direction.UP) || !level.getFluidState(foot.above()).isEmpty()) return false; } return level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(8.0)).isEmpty(); }
    private static final String[] LINES = {"не оборачивайся", "ты тоже слышишь шаги?", "он стоял здесь секунду назад", "я не писал предыдущее сообщение", "не смотри в окно", "за тобой кто-то идёт", "здесь был ещё один игрок", "он знает, где ты", "свет здесь не поможет"};
    /**
     * Needs chat consent, names a random other online player, or Herobrine when alone, and sends
     * one random line; returns whether a message was sent.
     */
    public static boolean echo(ServerPlayer player) { if (!active(player) || !HorrorConfig.hauntedChat.get()) return false; HorrorConsent value = preferences.get(player.getUUID()); if (value == null || !value.receive() || !value.chat()) return false; List<ServerPlayer> others = player.server.getPlayerList().getPlayers().stream().filter(other -> other != player).toList(); String name = others.isEmpty() ? "Herobrine" : others.get(player.getRandom().nextInt(others.size())).getGameProfile().getName(); PacketDistributor.sendToPlayer(player, new EchoMessage(name, LINES[player.getRandom().nextInt(LINES.length)])); return true; }
    public static boolean manifest(ServerPlayer player, int kind) {
        // Clearing skips every consent check, so a client can always be told to remove
        // apparitions.
        if (kind == Manifestation.CLEAR) { clear(player); return true; }
        // Every kind needs the client's consent to receive events; apparitions need visual consent too.
        HorrorConsent consent = preferences.get(player.getUUID());
        if (!player.isAlive() || !active(player) || consent == null || !consent.receive()) return false;
        // Checked again here so direct calls keep the same safety and cooldown rules as the tick;
        // its visual consent is checked with the other apparitions below.
        if (kind == 10 && (!safeAttack(player, now(player)) || now(player) - lastAttack.getOrDefault(player.getUUID(), -12000L) < 12000L)) return false;
        Vec3 point;
        // kinds 1, 5, 6, 10 and 11 need a free spot in line of sight; the others appear behind the player
        if (kind == Manifestation.SILHOUETTE || kind == 5 || kind == 6 || kind == 10 || kind == 11) {
            if (!consent.visual()) return false;
            // Kinds 6 and 10 sit 14–22 blocks away, the others 18–34; when no spot is found
            // nothing is sent.
            point = findSpot(player, kind == 6 || kind == 10 ? 14 : 18, kind == 6 || kind == 10 ? 22 : 34); if (point == null) return false;
        } else { Vec3 behind = player.getLookAngle().multiply(-1, 0, -1).normalize(); point = player.position().add(behind.scale(kind == Manifestation.STEPS ? 4.0 : 7.0)); }
        // Order matters, since 10 and 11 are matched before the kind >= 7 branch: 5 → 240, 6 and
        // 10 → 70, 11 → 35, 7–9 → 160, and kinds 1–4 use the configured duration, which
        // Manifestation limits to 0–600.
        int duration = kind == 5 ? 240 : kind == 6 || kind == 10 ? 70 : kind == 11 ? 35 : kind >= 7 ? 160 : (int) HorrorConfig.durationTicks.get();
        PacketDistributor.sendToPlayer(player, new Manifestation(kind, player.level().dimension().location(), point.x, point.y, point.z, duration, player.getRandom().nextLong()));
        // the attack itself lands 40 ticks later, see tick
        if (kind == 10) { lastAttack.put(player.getUUID(), now(player)); pending.put(player.getUUID(), new Attack(now(player) + 40, player.position(), point, player.level().dimension())); }
        return true;
    }
    /**
     * Tries 16 random directions; adding 70–290 degrees to yaw, with the same -sin/cos mapping as
     * the look vector, keeps spots out of the 140-degree arc straight ahead. Unloaded chunks are
     * skipped, never loaded. Heights tried are the player's Y, ±1, ±2, then the surface; each must
     * lie within 8 of the player, inside the border, with two empty fluid-free blocks over a
     * sturdy floor and a clear ray from the eyes to the figure's head height.
     */
    private static Vec3 findSpot(ServerPlayer player, int min, int max) { ServerLevel level = player.serverLevel(); RandomSource random = player.getRandom(); for (int attempt = 0; attempt < 16; attempt++) { double angle = Math.toRadians(player.getYRot() + 70.0f + random.nextDouble() * 220.0); double distance = min + random.nextInt(max - min + 1); int x = (int)Math.floor(player.getX() - Math.sin(angle) * distance), z = (int)Math.floor(player.getZ() + Math.cos(angle) * distance); LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4); if (chunk == null) continue; int surface = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1; for (int y : new int[]{player.blockPosition().getY(), player.blockPosition().getY() - 1, player.blockPosition().getY() + 1, player.blockPosition().getY() - 2, player.blockPosition().getY() + 2, surface}) { BlockPos feet = new BlockPos(x, y, z); if (Math.abs(y - player.getY()) > 8 || !level.getWorldBorder().isWithinBounds(feet) || !level.isEmptyBlock(feet) || !level.isEmptyBlock(feet.above()) || !level.getFluidState(feet).isEmpty() || !level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) continue; Vec3 candidate = new Vec3(x + .5, y, z + .5); if (loadedRay(player, player.getEyePosition(), candidate.add(0, 1.6, 0))) return candidate; } } return null; }
    /**
     * Every chunk in the rectangle spanned by the endpoints must already be loaded, since
     * getChunkNow only returns loaded chunks, so the raycast never pulls chunks in; the
     * collider-only clip, ignoring fluids, must then hit nothing.
     */
    private static boolean loadedRay(ServerPlayer player, Vec3 from, Vec3 to) { ServerLevel level = player.serverLevel(); int x0 = (int)Math.floor(from.x) >> 4, z0 = (int)Math.floor(from.z) >> 4, x1 = (int)Math.floor(to.x) >> 4, z1 = (int)Math.floor(to.z) >> 4; for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) if (level.getChunkSource().getChunkNow(x, z) == null) return false; return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS; }
}
