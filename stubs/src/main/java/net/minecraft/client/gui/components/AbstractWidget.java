// Stand-in for Minecraft's AbstractWidget (host, not available here): a box on a screen with a message, clicked
// when active and visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    private int x, y;
    protected int width, height;
    private Component message;
    private Tooltip tooltip;
    protected boolean isHovered;
    public boolean active = true, visible = true;
    protected float alpha = 1f;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    /**
     * Minecraft's version also counts focus; this stub has no widget focus, so only hover counts.
     */
    public boolean isHoveredOrFocused() { return isHovered; }

    protected boolean inside(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = inside(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !inside(mouseX, mouseY)) return false;
        // Minecraft plays the button click sound before onClick; no sound plays in this stub.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {}
}
