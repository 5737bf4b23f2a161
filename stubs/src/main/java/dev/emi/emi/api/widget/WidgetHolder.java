// Stand-in for EMI's WidgetHolder (host, not available here): where a recipe display's widgets go.
package dev.emi.emi.api.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface WidgetHolder {
    int getWidth();

    void addText(Component text, int x, int y, int color, boolean shadow);

    void addTooltipText(List<Component> text, int x, int y, int width, int height);
}
