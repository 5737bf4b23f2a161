// Stand-in for NeoForge's AdvancedOpenScreenPayload (host, not available here): a menu the server opened, with the
// extra data its client side is made from; the client opens the menu's screen. The stand-in carries the title as its text.
package net.neoforged.neoforge.network.payload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record AdvancedOpenScreenPayload(int windowId, MenuType<?> menuType, Component name, byte[] additionalData) implements CustomPacketPayload {
    public static final Type<AdvancedOpenScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_open_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedOpenScreenPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeVarInt(p.windowId);
        buf.writeResourceLocation(BuiltInRegistries.registry(Registries.MENU).getKey(p.menuType));
        // Only the title's plain text is written, and it is read back as a literal, so a
        // translation key or styling is lost on the way; NeoForge's payload sends the whole
        // component.
        buf.writeUtf(p.name.getString());
        buf.writeVarInt(p.additionalData.length).writeBytes(p.additionalData);
    }, buf -> new AdvancedOpenScreenPayload(buf.readVarInt(), BuiltInRegistries.registry(Registries.MENU).get(buf.readResourceLocation()),
            Component.literal(buf.readUtf()), readBytes(buf)));

    static {
        new PayloadRegistrar("neoforge").playToClient(TYPE, STREAM_CODEC, (p, context) -> {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
            data.writeBytes(p.additionalData);
            MenuScreens.create(p.menuType, Minecraft.getInstance(), p.windowId, p.name, data);
        });
    }

    private static byte[] readBytes(RegistryFriendlyByteBuf buf) {
        byte[] bytes = new byte[buf.readVarInt()];
        buf.readBytes(bytes);
        return bytes;
    }

    @Override public Type<AdvancedOpenScreenPayload> type() { return TYPE; }
}
