// Stand-in for Minecraft's ReceivingLevelScreen (host, not available here): a loading screen, only its type is used.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() { super(Component.empty()); }
}
