/*
 * Runs server-side piloting sessions that bind a player wearing the goggles to a drone they own.
 * On each server tick, a session opens when the goggles' custom data names a charged, non-falling
 * drone in the same dimension within 16 blocks of a grounded player. Each tick then checks the
 * session's break conditions, holds the player still and, every other tick, sends a ViewPacket
 * with telemetry. Control packets from the client set the drone's stick inputs and heading, and
 * disconnect ends sessions, clears the goggles' link and switches the client view off. Region
 * tickets keep a 9x9 chunk area around a drone loaded, tracked per drone until release.
 */
package ru.zentedex.geran.fpv;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.geran.mixin.FpvChunkMapAccess;

public final class FpvService {
	/**
	 * Keyed by the player's UUID. tick refuses to open a new session once two exist.
	 */
	public final static Map<UUID, Session> SESSIONS = new HashMap<>();
	/**
	 * Holds the chunks each drone currently has tickets on, keyed by the drone's UUID, so
	 * tickets() can remove the ones it no longer wants and release() can remove them all.
	 */
	final static Map<UUID, Set<ChunkPos>> TICKETS = new HashMap<>();
	/**
	 * The third argument is a lifespan in ticks, so tickets lapse unless tickets() adds them
	 * again. It does so at least every 20 drone ticks while it keeps being called.
	 */
	final static TicketType<UUID> TICKET = TicketType.create("zentedex_fpv", UUID::compareTo, 60);

	/**
	 * Runs the chunk map's view update through the mixin accessor, then move(player) updates the
	 * chunk source's record of the player's position.
	 */
	public static void refreshView(final ServerPlayer player) {
		((FpvChunkMapAccess) player.serverLevel().getChunkSource().chunkMap).fpvUpdateView(player);
		player.serverLevel().getChunkSource().move(player);
	}

	public static FpvDrone camera(final ServerPlayer player) {
		final Session session = SESSIONS.get(player.getUUID());
		return session == null ? null : session.drone;
	}

	/**
	 * Compares drones by identity across all sessions, so the cost grows with the number of
	 * sessions.
	 */
	public static boolean piloted(final FpvDrone drone) {
		return SESSIONS.values().stream().anyMatch(session -> session.drone == drone);
	}

	public static void control(final ServerPlayer player, final ControlPacket packet) {
		final Session session = SESSIONS.get(player.getUUID());
		if (session == null) {
			return;
		}
		// Exit is handled before the sequence check, so an exit request is honoured even if its
		// sequence is stale.
		if (packet.exit()) {
			disconnect(session.drone, true);
			return;
		}
		// Sequences must strictly increase, so late or duplicate packets are dropped. The session
		// starts at -1, so a first packet numbered 0 is accepted.
		if (packet.sequence() <= session.sequence) {
			return;
		}
		if (!FpvPhysics.valid(packet.forward()) || !FpvPhysics.valid(packet.side()) || !FpvPhysics.valid(packet.lift())
				|| !FpvPhysics.valid(packet.yaw()) || !FpvPhysics.valid(packet.pitch())) {
			return;
		}
		// Only packets that pass every check refresh lastInput, which tick uses for its 40-tick
		// timeout.
		session.sequence = packet.sequence();
		session.lastInput = player.serverLevel().getGameTime();
		final FpvDrone drone = session.drone;
		drone.forward = Mth.clamp(packet.forward(), -1.0F, 1.0F);
		drone.side = Mth.clamp(packet.side(), -1.0F, 1.0F);
		drone.lift = Mth.clamp(packet.lift(), -1.0F, 1.0F);
		// Turning is limited to 12 degrees per packet along the shortest way. With heading 10 and
		// requested yaw 350, the delta is -20, it is clamped to -12 and the heading becomes -2.
		// moveYaw takes the requested yaw directly.
		final float yawDelta = Mth.wrapDegrees(packet.yaw() - drone.heading);
		drone.heading += Mth.clamp(yawDelta, -12.0F, 12.0F);
		drone.moveYaw = Mth.wrapDegrees(packet.yaw());
		drone.camPitch = Mth.clamp(packet.pitch(), -90.0F, 90.0F);
		// Drops fire on the edge only, so holding the drop input across many packets drops one
		// mine.
		if (packet.drop() && !drone.previousDrop) {
			drone.dropMine();
		}
		drone.previousDrop = packet.drop();
	}

	@SubscribeEvent
	public static void tick(final ServerTickEvent.Post event) {
		for (final ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			Session session = SESSIONS.get(player.getUUID());
			final ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
			if (session == null) {
				if (!head.is(FpvModule.GOGGLES.get()) || SESSIONS.size() >= 2) {
					continue;
				}
				// copyTag works on a copy, so reading the imprint leaves the item untouched.
				final CompoundTag imprint = head.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				if (!imprint.hasUUID("FpvDrone") || !imprint.getString("FpvDimension").equals(player.level().dimension().location().toString())
						|| !(player.serverLevel().getEntity(imprint.getUUID("FpvDrone")) instanceof final FpvDrone drone)
						|| !player.getUUID().equals(drone.owner()) || drone.falling || drone.battery <= 0
						|| player.distanceTo(drone) > 16.0F || player.isPassenger() || !player.onGround()) {
					continue;
				}
				session = new Session(player, drone);
				SESSIONS.put(player.getUUID(), session);
				// floorMod keeps the index between 0 and 39 even when hashCode is negative, so the
				// channel is an even number from 5800 to 5878. An index of 3 gives 5806.
				drone.channel = 5800 + Math.floorMod(drone.getUUID().hashCode(), 40) * 2;
				drone.heading = drone.getYRot();
				drone.moveYaw = drone.heading;
				// Bombers start with the camera tilted 85 degrees, nearly straight down.
				drone.camPitch = drone.type().bomber() ? 85.0F : 0.0F;
				drone.flying(true);
				drone.lastInput = player.serverLevel().getGameTime();
				tickets(drone, drone.position());
			}
			// A session opened just above is checked at once in the same tick.
			final FpvDrone drone = session.drone;
			// Any one of these ends the session: the player has moved more than one block from the
			// anchor (distance squared above 1), 40 game ticks have passed without an accepted
			// control packet, or the drone is beyond its type's range.
			if (!player.isAlive() || drone.isRemoved() || player.level() != drone.level() || !head.is(FpvModule.GOGGLES.get())
					|| player.position().distanceToSqr(session.anchor) > 1.0D
					|| player.serverLevel().getGameTime() - session.lastInput > 40L
					|| player.distanceTo(drone) > drone.type().range) {
				disconnect(drone, true);
				continue;
			}
			player.setDeltaMovement(Vec3.ZERO);
			// Holds the player in place and clears built-up fall distance while they pilot.
			player.fallDistance = 0.0F;
			// The view is only rebuilt when the drone enters a new chunk. viewChunk starts as
			// null, so the first tick always rebuilds it.
			if (!drone.chunkPosition().equals(session.viewChunk)) {
				refreshView(player);
				session.viewChunk = drone.chunkPosition();
			}
			if (player.tickCount % 2 == 0) {
				final float signal = (float) FpvPhysics.signal(player.distanceTo(drone), drone.type().range);
				// Height is measured above the MOTION_BLOCKING_NO_LEAVES heightmap at the drone's
				// column, so leaves are not counted as ground. Speed is the motion length times
				// 72, so 0.5 blocks per tick is sent as 36.
				final float height = (float) (drone.getY() - player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, drone.blockPosition().getX(), drone.blockPosition().getZ()));
				PacketDistributor.sendToPlayer(player, new ViewPacket(true, drone.getId(), drone.type().ordinal(), drone.getX(), drone.getY(), drone.getZ(), drone.heading, drone.camPitch, (float) drone.getDeltaMovement().length() * 72.0F, height, signal, drone.battery, drone.ammo(), drone.channel));
			}
		}
	}

	public static void disconnect(final FpvDrone drone, final boolean fall) {
		// Iterates over a copy because sessions are removed from the map inside the loop.
		for (final Session session : List.copyOf(SESSIONS.values())) {
			if (session.drone != drone) {
				continue;
			}
			SESSIONS.remove(session.player.getUUID());
			if (fall) {
				drone.falling = true;
			}
			PacketDistributor.sendToPlayer(session.player, ViewPacket.off());
			final ItemStack head = session.player.getItemBySlot(EquipmentSlot.HEAD);
			if (head.is(FpvModule.GOGGLES.get())) {
				final CompoundTag imprint = head.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				// Removing the drone UUID from the goggles stops tick from reopening the session
				// without a new imprint. The edited copy must be written back with set.
				imprint.remove("FpvDrone");
				head.set(DataComponents.CUSTOM_DATA, CustomData.of(imprint));
			}
			refreshView(session.player);
		}
	}

	public static boolean loaded(final ServerLevel level, final AABB box) {
		// Shifting right by 4 turns block coordinates into chunk coordinates with floor rounding,
		// so block -1 falls in chunk -1. The first missing chunk returns false.
		for (int chunkX = Mth.floor(box.minX) >> 4; chunkX <= Mth.floor(box.maxX) >> 4; chunkX++) {
			for (int chunkZ = Mth.floor(box.minZ) >> 4; chunkZ <= Mth.floor(box.maxZ) >> 4; chunkZ++) {
				if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void tickets(final FpvDrone drone, final Vec3 position) {
		if (!(drone.level() instanceof final ServerLevel level)) {
			return;
		}
		final ChunkPos center = new ChunkPos(BlockPos.containing(position));
		final Set<ChunkPos> wanted = new HashSet<>();
		// Wants the 9x9 square of chunks, 81 in all, centred on the given position.
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 4; z++) {
				wanted.add(new ChunkPos(center.x + x, center.z + z));
			}
		}
		final Set<ChunkPos> old = TICKETS.computeIfAbsent(drone.getUUID(), id -> new HashSet<>());
		// Returns early only when the area is unchanged, except on every 20th drone tick, which
		// re-adds the tickets well within their 60-tick lifespan.
		if (old.equals(wanted) && drone.tickCount % 20 != 0) {
			return;
		}
		for (final ChunkPos chunk : old) {
			if (!wanted.contains(chunk)) {
				level.getChunkSource().removeRegionTicket(TICKET, chunk, 0, drone.getUUID());
			}
			// The radius-2 ticket is removed from every old chunk because the old centre is not
			// stored on its own.
			level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, drone.getUUID());
		}
		for (final ChunkPos chunk : wanted) {
			level.getChunkSource().addRegionTicket(TICKET, chunk, 0, drone.getUUID());
		}
		// Each wanted chunk gets a radius-0 ticket. The centre also gets a radius-2 ticket, which
		// raises the area around the drone to a higher load level.
		level.getChunkSource().addRegionTicket(TICKET, center, 2, drone.getUUID());
		TICKETS.put(drone.getUUID(), wanted);
	}

	public static void release(final FpvDrone drone) {
		final Set<ChunkPos> old = TICKETS.remove(drone.getUUID());
		// Does nothing if the drone never had tickets or is not in a server level.
		if (old == null || !(drone.level() instanceof final ServerLevel level)) {
			return;
		}
		for (final ChunkPos chunk : old) {
			level.getChunkSource().removeRegionTicket(TICKET, chunk, 0, drone.getUUID());
			level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, drone.getUUID());
		}
	}

	@SubscribeEvent
	public static void damage(final LivingDamageEvent.Post event) {
		// Any damage the piloting player takes ends their session and sets the drone falling.
		final Session session = SESSIONS.get(event.getEntity().getUUID());
		if (session != null) {
			disconnect(session.drone, true);
		}
	}

	@SubscribeEvent
	public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
		final Session session = SESSIONS.get(event.getEntity().getUUID());
		if (session != null) {
			disconnect(session.drone, true);
		}
	}

	@SubscribeEvent
	public static void stop(final ServerStoppingEvent event) {
		// Sessions are ended and their tickets released before shutdown, so no region tickets are
		// left behind.
		for (final Session session : List.copyOf(SESSIONS.values())) {
			disconnect(session.drone, true);
			release(session.drone);
		}
		SESSIONS.clear();
	}

	public final static class Session {
		public final ServerPlayer player;
		public final FpvDrone drone;
		/**
		 * The player's position when the session opened. tick ends the session once the player
		 * moves more than one block from it.
		 */
		final Vec3 anchor;
		int sequence = -1;
		long lastInput;
		/**
		 * Last chunk the player's view was rebuilt for. It starts as null.
		 */
		ChunkPos viewChunk;

		Session(final ServerPlayer player, final FpvDrone drone) {
			this.player = player;
			this.drone = drone;
			anchor = player.position();
			lastInput = player.serverLevel().getGameTime();
		}
	}
}
