// Stand-in for Minecraft's GuiGraphics (host, not available here): drawing does nothing, except that the text drawn
// is recorded with its position on the screen (through the pose), so a run can read what a screen shows.
package net.minecraft.client.gui;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    /** Host side: each text drawn, as "[x,y] text". */
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }
    public void flush() {}
    public void setColor(float r, float g, float b, float a) {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {}
    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // The recorded position is the one after the pose's transforms, so a label drawn at (8,6)
        // inside a menu panel translated to leftPos 125 and topPos 37 is recorded as "[133,43]
        // ...".
        org.joml.Vector3f at = pose.last().pose().transformPosition(x, y, 0, new org.joml.Vector3f());
        drawn.add("[" + Math.round(at.x) + "," + Math.round(at.y) + "] " + text);
        return x + font.width(text);
    }

    public int drawString(Font font, net.minecraft.network.chat.Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }
    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }
    public void drawCenteredString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.text(), x, y, color);
    }
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {}
    public void renderComponentTooltip(Font font, List<net.minecraft.network.chat.Component> lines, int x, int y) {}
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}
