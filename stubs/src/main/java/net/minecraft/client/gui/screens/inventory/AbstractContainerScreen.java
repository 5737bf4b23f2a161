// Stand-in for Minecraft's AbstractContainerScreen (host, not available here): the screen of a menu, centred, drawing its
// background, widgets and labels; the slots' items draw nothing here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176, imageHeight = 166, titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = 166 - 94;
    protected int leftPos, topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }


    /** Closing the screen closes its menu. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderBg(graphics, partialTick, mouseX, mouseY); }

    /** A click outside the panel, which a menu screen takes as dropping the carried stack. */
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title.getString(), titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle.getString(), inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    /** Would draw the tooltip of the slot under the mouse; the stand-in draws no tooltips. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {}
}
