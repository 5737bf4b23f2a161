/*
 * Draws the client-side views. A HUD overlay lists charge bars for energy items worn or held, plus
 * a mode label for a PoweredSword or PoweredTool in the main hand. PanelScreen paints the panel
 * menu's background, energy bar, slot frames, rate lines and tier title. All values come from the
 * PanelMenu accessors and the item helpers.
 */
package ru.zentedex.solar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Registered only on the client distribution, so the HUD handler never loads on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "zentedex_solar", value = Dist.CLIENT)
public final class SolarClient {

    public static void status(PanelStatus value) {
    }

    public static void jetState(boolean value) {
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Draws nothing when there is no player, when the GUI is hidden, or while any screen is
        // open.
        if (client.player == null || client.options.hideGui || client.screen != null) return;

        List<ItemStack> stacks = new ArrayList<>();

        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = client.player.getItemBySlot(slot);
            if (stack.getItem() instanceof EnergyItem) stacks.add(stack);
        }

        for (ItemStack stack : new ItemStack[]{client.player.getMainHandItem(), client.player.getOffhandItem()}) {
            // Held armor pieces are skipped, so only armor worn in the four equipment slots shows
            // up.
            if (stack.getItem() instanceof EnergyItem && !(stack.getItem() instanceof PoweredArmor)) {
                stacks.add(stack);
            }
        }

        if (stacks.isEmpty()) return;

        GuiGraphics graphics = event.getGuiGraphics();

        // Fixed top-left anchor: the header sits 10 pixels above and each row is 12 pixels below
        // the previous one.
        int x = 7;
        int y = 36;

        graphics.drawString(client.font, "ЭНЕРГИЯ", x + 5, y - 10, 0xFF95B7C9, false);

        int row = 0;

        for (ItemStack stack : stacks) {
            EnergyItem item = (EnergyItem) stack.getItem();
            // Clamped to 0 to 1. For example, 250 of 1000 gives 0.25, an 11-pixel bar and the
            // label 25%. Below 0.15 the bar turns red.
            double ratio = Math.max(0.0D, Math.min(1.0D, item.getAECurrentPower(stack) / item.capacity()));
            int yy = y + row++ * 12;

            graphics.pose().pushPose();
            // Scaling by 0.625 shrinks the 16-pixel icon to 10 pixels. Dividing the coordinates by
            // the same factor puts it at (x+3, yy) on screen, and popPose undoes the scale.
            graphics.pose().scale(0.625F, 0.625F, 1.0F);
            graphics.renderItem(stack, (int) ((x + 3) / 0.625D), (int) (yy / 0.625D));
            graphics.pose().popPose();

            graphics.fill(x + 17, yy + 5, x + 64, yy + 8, 0x55304052);
            graphics.fill(x + 17, yy + 5, x + 17 + (int) (47.0D * ratio), yy + 8, ratio < 0.15D ? 0xDDFF675F : 0xDD4BDFDB);

            // floor means 99.9 percent reads 99%, so 100% appears only when full.
            String label = (int) Math.floor(ratio * 100.0D) + "%";
            graphics.drawString(client.font, label, x + 70, yy + 2, 0xFFDCE8ED, false);
        }

        if (client.player.getMainHandItem().getItem() instanceof PoweredSword) {
            String state = PoweredSword.combat(client.player.getMainHandItem()) ? "БОЙ" : "ОБЫЧН.";
            graphics.drawString(client.font, state, x + 70, y - 10, 0xFFB5EDCE, false);
        }

        if (client.player.getMainHandItem().getItem() instanceof PoweredTool) {
            // Mode 0 shows the 3×3 label; every other value shows 1×1.
            String mining = PoweredTool.mode(client.player.getMainHandItem()) == 0 ? "3×3" : "1×1";
            graphics.drawString(client.font, mining, x + 70, y - 10, 0xFFB5EDCE, false);
        }
    }

    private SolarClient() {
    }

    public static class PanelScreen extends AbstractContainerScreen<PanelMenu> {

        public PanelScreen(PanelMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);

            // Panel size and label positions; renderBg uses imageWidth and imageHeight for the
            // backdrop.
            imageWidth = 214;
            imageHeight = 222;

            titleLabelX = 10;
            titleLabelY = 10;

            inventoryLabelX = 26;
            inventoryLabelY = 128;
        }

        @Override
        public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // Paints only the panel itself in place of the default screen background.
            renderBg(graphics, partialTicks, mouseX, mouseY);
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            super.render(graphics, mouseX, mouseY, partialTicks);
            // Tooltips go after super.render so they draw above slots and items.
            renderTooltip(graphics, mouseX, mouseY);
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
            int x = leftPos;
            int y = topPos;

            graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF111D2A);
            graphics.fill(x, y, x + imageWidth, y + 2, 0xFF54D6DB);

            graphics.fill(x + 10, y + 28, x + 99, y + 91, 0xFF07111C);
            graphics.fill(x + 15, y + 75, x + 94, y + 82, 0xFF263B50);

            // 79-pixel bar. Math.max(1, …) avoids dividing by zero when capacity is 0. For
            // example, 500 of 1000 gives 39 pixels.
            int energy = (int) (79.0D * menu.stored() / Math.max(1, menu.capacity()));

            graphics.fill(x + 15, y + 75, x + 15 + energy, y + 82, 0xFF42D7C6);

            graphics.drawString(font, compact(menu.stored()) + " AE", x + 15, y + 39, 0xFFE8FAFB, false);
            graphics.drawString(font, "/ " + compact(menu.capacity()), x + 15, y + 53, 0xFF9DB4C8, false);

            // Each slot gets an 18-pixel border with a 16-pixel inner square behind the item.
            for (Slot slot : menu.slots) {
                int sx = x + slot.x;
                int sy = y + slot.y;

                graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF394B61);
                graphics.fill(sx, sy, sx + 16, sy + 16, 0xFF172636);
            }

            graphics.drawString(font, "Зарядные слоты", x + 113, y + 24, 0xFFBBCFE2, false);

            // rate() is multiplied by 20, the game's ticks per second, for a per-second figure;
            // the charging line below does the same.
            graphics.drawString(
                    font,
                    "Выработка: " + compact(menu.rate() * 20) + " AE/с",
                    x + 12,
                    y + 98,
                    0xFF8DE0B1,
                    false
            );

            graphics.drawString(
                    font,
                    "Зарядка: " + compact(menu.charging() * 20) + " AE/с",
                    x + 12,
                    y + 110,
                    0xFFB8D7ED,
                    false
            );

            graphics.drawString(
                    font,
                    menu.grid() ? "МЭ-сеть: после зарядки" : "Автозарядка: радиус 6 блоков",
                    x + 12,
                    y + 121,
                    0xFF8099AF,
                    false
            );
        }

        @Override
        protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
            String[] names = {
                    "Солнечная станция",
                    "Улучшенная станция",
                    "Ночная станция"
            };

            // The fixed names replace the menu title, and tier() must be 0, 1 or 2 to index this
            // array.
            graphics.drawString(
                    font,
                    names[menu.tier()],
                    10,
                    10,
                    0xFFE2EEF8,
                    false
            );
        }

        static String compact(int value) {
            // Locale.ROOT always uses a dot separator. For example, 1_234_567 gives 1.23M, 12_345
            // gives 12.3k and 999 stays 999.
            if (value >= 1_000_000) return String.format(Locale.ROOT, "%.2fM", value / 1_000_000.0D);
            if (value >= 1_000) return String.format(Locale.ROOT, "%.1fk", value / 1_000.0D);
            return Integer.toString(value);
        }
    }
}
