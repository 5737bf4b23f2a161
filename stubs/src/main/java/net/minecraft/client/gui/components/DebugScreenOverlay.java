// Stand-in for Minecraft's DebugScreenOverlay (host, not available here): the F3 screen, which is never shown here.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() { return false; }
}
