// Stand-in for Minecraft's MenuScreens (host, not available here): the screen of each menu type, opened when the
// server opens a menu of that type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Host side: what RegisterMenuScreensEvent registered. */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /** The client's side of a menu the server opened: its menu made from the server's extra data, and its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int id, Component title, RegistryFriendlyByteBuf data) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        // Minecraft logs a warning for a menu type with no screen; this stub returns silently.
        if (constructor == null) return;
        T menu = type.create(id, mc.player.getInventory(), data);
        mc.player.containerMenu = menu;
        mc.setScreen(constructor.create(menu, mc.player.getInventory(), title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
