/*
 * Adds a shop button to the pause menu that runs the lcterminal command. onInit acts only on a
 * PauseScreen that shows its menu, and only when available() finds the command at the root of the
 * connection's command tree. The new button goes below the lowest existing button. Pressing it
 * calls open, which closes the screen and sends the command. A static flag limits logging to the
 * first addition.
 */
package ru.zentedex.theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pause screen: a shop button below the lowest button that runs /lcterminal.
 * Added only when the server actually registers that command.
 */
public final class ShopButton {

    public static final String COMMAND = "lcterminal";

    private static final Logger LOG = LoggerFactory.getLogger(ZenteDexTheme.ID);
    private static boolean logged;

    private ShopButton() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post e) {
        if (!(e.getScreen() instanceof PauseScreen pause) || !pause.showsPauseMenu() || !available()) return;

        Button lowest = null;
        for (GuiEventListener listener : e.getListenersList()) {
            // Strict greater-than means a tie in Y keeps the first button found.
            if (listener instanceof Button b && (lowest == null || b.getY() > lowest.getY())) lowest = b;
        }
        // With no buttons present nothing is added.
        if (lowest == null) return;

        int width = 204;
        // Centres a 204-wide button, for example a screen width of 428 gives x = 112.
        int x = (pause.width - width) / 2;
        // Places it 4 pixels under the lowest button, for example y 150 and height 20 give 174.
        int y = lowest.getY() + lowest.getHeight() + 4;
        e.addListener(Button.builder(Component.literal("Магазин и аукцион"), b -> open())
                .bounds(x, y, width, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Магазины игроков и аукцион — покупка и продажа из любой точки мира")))
                .build());
        if (!logged) {
            LOG.info("Pause screen: shop button added (/{})", COMMAND);
            logged = true;
        }
    }

    /** Only shows the button on servers that actually register the command. */
    private static boolean available() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Without a connection, or without a top-level node named exactly COMMAND, this returns
        // false.
        return connection != null && connection.getCommands().getRoot().getChild(COMMAND) != null;
    }

    private static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Closes the pause screen before the command is sent.
        mc.setScreen(null);
        mc.player.connection.sendCommand(COMMAND);
    }
}
