// Stand-in for Minecraft's AbstractButton (host, not available here): a widget pressed by a click; draws its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    @Override public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft, the colour gets no alpha byte from the widget's alpha, and no button
        // sprite is drawn.
        renderString(graphics, Minecraft.getInstance().font, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public void renderString(GuiGraphics graphics, Font font, int color) {
        graphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, color);
    }
}
