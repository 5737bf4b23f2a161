/*
 * A server-to-client payload that carries a dimension id and a scare variant number. The codec
 * writes the dimension and then the variant as a varint, and it reads them back in that order. The
 * compact constructor also runs when a payload is decoded. It passes the variant to
 * ScareAnimation.validate and throws when the dimension is null.
 */
package ru.zentedex.herobrine;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttackScare(ResourceLocation dimension, int variant) implements CustomPacketPayload {
	public static final Type<AttackScare> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
			HerobrineMod.ID,
			"attack_scare"
	));
	public static final StreamCodec<FriendlyByteBuf, AttackScare> CODEC = StreamCodec.of(
			(buffer, message) -> {
				buffer.writeResourceLocation(message.dimension);
				buffer.writeVarInt(message.variant);
			},
			buffer -> new AttackScare(buffer.readResourceLocation(), buffer.readVarInt())
	);

	public AttackScare {
		ScareAnimation.validate(variant);
		if (dimension == null) {
			throw new IllegalArgumentException("Missing dimension");
		}
	}

	@Override
	public Type<AttackScare> type() {
		return TYPE;
	}
}
