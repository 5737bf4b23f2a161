// Stand-in for Minecraft's EditBox (host, not available here): a text field with a length limit and a filter, typed into
// and deleted from at its end; draws its value.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** A typed character is added unless the length limit or the filter refuses the text it would make. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        String text = value + codePoint;
        if (text.length() <= maxLength && filter.test(text)) value = text;
        // True is returned for any character, where Minecraft's EditBox returns false when it is
        // unfocused or the character is not allowed in chat.
        return true;
    }

    /** Backspace deletes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xE0E0E0, true);
    }
}
