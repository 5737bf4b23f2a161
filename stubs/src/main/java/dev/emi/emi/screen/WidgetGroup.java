// Stand-in for EMI's WidgetGroup (host, not available here): a recipe display's widgets; text and tooltips are recorded.
package dev.emi.emi.screen;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.widget.WidgetHolder;

import net.minecraft.network.chat.Component;

public class WidgetGroup implements WidgetHolder {
    private final int width;
    /** Host side: the texts added, as "[x,y] text", and the lines of the tooltips. */
    public final List<String> texts = new ArrayList<>(), tooltips = new ArrayList<>();

    public WidgetGroup(int width) { this.width = width; }

    @Override public int getWidth() { return width; }

    @Override
    public void addText(Component text, int x, int y, int color, boolean shadow) { texts.add("[" + x + "," + y + "] " + text.getString()); }

    @Override
    public void addTooltipText(List<Component> text, int x, int y, int width, int height) {
        for (Component line : text) tooltips.add(line.getString());
    }
}
