// Stand-in for Minecraft's Screen (host, not available here): its widgets, init with NeoForge's ScreenEvent.Init,
// clicks passed to the widgets, the clicked one focused and given keys and typed characters, Esc closing it; drawing draws the widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener, Renderable {
    /** Host side: the modifier keys held (GLFW_MOD_* bits), as the launcher's click and key verbs press them. */
    public static int modifiers;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        focused = null;
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget));
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void init() {}

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        addEventWidget(widget);
        return widget;
    }

    private void addEventWidget(GuiEventListener widget) {
        children.add(widget);
        if (widget instanceof Renderable r) renderables.add(r);
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        if (widget instanceof Renderable r) renderables.remove(r);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the widgets are drawn here, where Minecraft's render draws the background first.
        for (Renderable r : List.copyOf(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children))
            if (child.mouseClicked(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab and the arrow keys move no focus here, unlike Minecraft's Screen.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE || !shouldCloseOnEsc()) return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
        onClose();
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) { return focused != null && focused.charTyped(codePoint, modifiers); }

    public boolean shouldCloseOnEsc() { return true; }
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}

    /**
     * This reads the static modifiers field rather than the window's key state as Minecraft does.
     */
    public static boolean hasShiftDown() { return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0; }
}
