/*
 * Replaces the title screen's Multiplayer button with one that connects straight to ADDRESS. Each
 * time a TitleScreen is initialised, onInit finds the first button whose text has the translation
 * key "menu.multiplayer". It puts a new button in its bounds and with its enabled state. Pressing
 * the new button calls join, which opens the usual server list if Shift is held and otherwise
 * starts a connection. The static logged flag limits the info log to the first replacement.
 */
package ru.zentedex.theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title screen: the vanilla "Multiplayer" button is replaced with a single
 * button that connects directly to {@link #ADDRESS}.
 * The server list stays reachable with a SHIFT+click.
 */
public final class JoinServerButton {

    public static final String ADDRESS = "mc-server.example";

    private static final Logger LOG = LoggerFactory.getLogger(ZenteDexTheme.ID);
    /**
     * Static and never reset, so the message is logged once per game run even though Init.Post
     * fires on every screen initialisation.
     */
    private static boolean logged;

    private JoinServerButton() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post e) {
        if (!(e.getScreen() instanceof TitleScreen title)) return;
        for (GuiEventListener listener : e.getListenersList()) {
            // Matching by translation key rather than shown text keeps this working in any client
            // language.
            if (!(listener instanceof Button vanilla) || !isMultiplayer(vanilla)) continue;

            Button join = Button.builder(
                            Component.literal("Играть на «Белых Берегах»"),
                            b -> join(title))
                    .bounds(vanilla.getX(), vanilla.getY(), vanilla.getWidth(), vanilla.getHeight())
                    .tooltip(Tooltip.create(Component.literal(
                            "Подключиться к " + ADDRESS + "\nShift+клик — обычный список серверов")))
                    .build();
            // Copying active keeps the replacement disabled whenever the vanilla button was.
            join.active = vanilla.active;

            // Read before removeListener, because afterwards indexOf would find nothing and give
            // -1; the value is only used in the log line.
            int at = e.getListenersList().indexOf(vanilla);
            e.removeListener(vanilla);
            e.addListener(join);
            if (!logged) {
                LOG.info("Title screen: Multiplayer replaced by direct join to {} (slot {})", ADDRESS, at);
                logged = true;
            }
            // Stops after the first match, so at most one button is replaced per initialisation.
            return;
        }
    }

    private static boolean isMultiplayer(Button b) {
        return b.getMessage().getContents() instanceof TranslatableContents t
                && "menu.multiplayer".equals(t.getKey());
    }

    private static void join(TitleScreen title) {
        Minecraft mc = Minecraft.getInstance();
        // Shift is read at click time, not when the button is built.
        if (Screen.hasShiftDown()) {
            mc.setScreen(new JoinMultiplayerScreen(title));
            return;
        }
        ServerData data = new ServerData("VIBE MINECRAFT", ADDRESS, ServerData.Type.OTHER);
        // The title screen is passed as the parent screen, and the address comes from the same
        // constant as the ServerData.
        ConnectScreen.startConnecting(title, mc, ServerAddress.parseString(ADDRESS), data, false, null);
    }
}
