// Stand-in for Minecraft's ProgressScreen (host, not available here): a loading screen, only its type is used.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    public ProgressScreen() { super(Component.empty()); }
}
