// Stand-in for Minecraft's PauseScreen (host, not available here): Esc's game menu, or no menu on F3+Esc.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() { return showPauseMenu; }

    @Override
    protected void init() {
        // Only the Back to Game button is built; Minecraft's pause menu has many more.
        if (showPauseMenu) addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }
}
