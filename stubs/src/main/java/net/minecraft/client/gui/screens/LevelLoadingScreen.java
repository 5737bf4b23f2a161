// Stand-in for Minecraft's LevelLoadingScreen (host, not available here): a loading screen, only its type is used.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() { super(Component.empty()); }
}
