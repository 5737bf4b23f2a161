/*
 * Payload the server sends to a pilot to switch the drone view on or off and to carry telemetry:
 * position, heading, camera pitch, speed, height, signal, battery, ammo and channel. The codec
 * writes the fields in declaration order and reads them back in the same order, so the writer and
 * reader must always change together.
 */
package ru.zentedex.geran.fpv;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import ru.zentedex.geran.GeranMod;

public record ViewPacket(boolean active, int entity, int model, double x, double y, double z, float yaw, float pitch, float speed, float height, float signal, int battery, int ammo, int channel) implements CustomPacketPayload {
	public final static Type<ViewPacket> TYPE = new Type<>(GeranMod.id("fpv_view"));
	/**
	 * Integers are written as VarInts, so small non-negative values take fewer bytes. Coordinates
	 * keep full double precision.
	 */
	public final static StreamCodec<FriendlyByteBuf, ViewPacket> CODEC = StreamCodec.of((buffer, packet) -> {
		buffer.writeBoolean(packet.active);
		buffer.writeVarInt(packet.entity);
		buffer.writeVarInt(packet.model);
		buffer.writeDouble(packet.x);
		buffer.writeDouble(packet.y);
		buffer.writeDouble(packet.z);
		buffer.writeFloat(packet.yaw);
		buffer.writeFloat(packet.pitch);
		buffer.writeFloat(packet.speed);
		buffer.writeFloat(packet.height);
		buffer.writeFloat(packet.signal);
		buffer.writeVarInt(packet.battery);
		buffer.writeVarInt(packet.ammo);
		buffer.writeVarInt(packet.channel);
	}, buffer -> new ViewPacket(buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

	@Override
	public Type<ViewPacket> type() {
		return TYPE;
	}

	/**
	 * Builds the inactive packet that disconnect sends. Only active is meaningful here, and its
	 * model of 0 would decode as KOLIBRI.
	 */
	public static ViewPacket off() {
		return new ViewPacket(false, 0, 0, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, 0);
	}
}
