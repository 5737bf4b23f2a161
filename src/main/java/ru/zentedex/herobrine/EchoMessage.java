/*
 * A server-to-client payload that carries a name and a text. The codec caps the name at 32
 * characters and the text at 160 on both write and read, which matches the constructor's limits.
 * The constructor also runs on decode and rejects null fields, a blank name, and newlines or
 * section signs in either field.
 */
package ru.zentedex.herobrine;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EchoMessage(String name, String text) implements CustomPacketPayload {
	public static final Type<EchoMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
			HerobrineMod.ID,
			"echo"
	));
	public static final StreamCodec<FriendlyByteBuf, EchoMessage> CODEC = StreamCodec.of(
			(buffer, message) -> {
				buffer.writeUtf(message.name, 32);
				buffer.writeUtf(message.text, 160);
			},
			buffer -> new EchoMessage(buffer.readUtf(32), buffer.readUtf(160))
	);

	public EchoMessage {
		// 167 is the section sign used for formatting codes
		if (
				name == null
						|| text == null
						|| name.isBlank()
						|| name.length() > 32
						|| text.length() > 160
						|| name.contains("\n")
						|| text.contains("\n")
						|| name.indexOf((char) 167) >= 0
						|| text.indexOf((char) 167) >= 0
		) {
			throw new IllegalArgumentException("Invalid echo");
		}
	}

	@Override
	public Type<EchoMessage> type() {
		return TYPE;
	}
}
