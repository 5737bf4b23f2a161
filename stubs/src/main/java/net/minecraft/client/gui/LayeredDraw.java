// Stand-in for Minecraft's LayeredDraw (host, not available here): the in-game GUI's layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
