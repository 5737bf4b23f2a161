// Stand-in for Minecraft's LoadingOverlay (host, not available here): shown while the game loads; drawing does nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

public class LoadingOverlay extends Overlay {
    private long fadeOutStart = -1L;
    private long fadeInStart = -1L;

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.disableDepthTest();
    }
}
