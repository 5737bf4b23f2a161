/*
 * Holds the latest balance and a running change total in static fields and draws them as a small
 * panel in the top-left corner. onBalance stores incoming values, and render, once per frame,
 * paints the icon, balance text and a fading signed change beside it; nothing is drawn until a
 * non-negative balance has arrived.
 */
package ru.zentedex.slots.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import ru.zentedex.slots.WsSlots;

/** Баланс и его последнее изменение в левом верхнем углу экрана. */
public final class BalanceHud {

    private static final long FLASH_MS = 2500;

    /**
     * Minus one means no balance received yet, so render draws nothing.
     */
    private static long balance = -1;
    private static long delta;
    private static long deltaAt;
    private static ItemStack icon;

    public static void onBalance(long b, long change) {
        balance = b;
        if (change != 0) {
            // For example, +100 then +50 within 2.5 s show as +150, while a following −30 starts a
            // new total of −30.
            long now = System.currentTimeMillis();
            // изменения одного знака, пришедшие в пределах FLASH_MS, копятся в одну цифру
            delta = now - deltaAt < FLASH_MS && Long.signum(delta) == Long.signum(change)
                ? delta + change : change;
            deltaAt = now;
        }
    }

    public static void render(GuiGraphics g, DeltaTracker tick) {
        var mc = Minecraft.getInstance();
        if (balance < 0 || mc.player == null || mc.options.hideGui
            || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        // Created on the first drawn frame and reused afterwards.
        if (icon == null) {
            icon = new ItemStack(WsSlots.RUBLE_100.get());
        }
        Font font = mc.font;
        String text = format(balance) + " ₽";
        int x = 4, y = 4;
        // 19 px for the icon slot, then the text, then 5 px padding; the panel is 18 px high.
        int w = 19 + font.width(text) + 5;
        g.fill(x, y, x + w, y + 18, 0x90000000);
        g.renderItem(icon, x + 1, y + 1);
        g.drawString(font, text, x + 19, y + 5, 0xFFE8C547, true);

        long age = System.currentTimeMillis() - deltaAt;
        if (delta != 0 && age < FLASH_MS) {
            // 1,5 с полностью видно, затем за секунду гаснет.
            int a = (int) (255.0 * Mth.clamp(1.0 - (age - 1500.0) / 1000.0, 0.0, 1.0));
            // At age 2000 ms, a = 127; values of 8 or less are not drawn.
            if (a > 8) {
                String d = (delta > 0 ? "+" : "−") + format(Math.abs(delta));
                // The alpha value is shifted into the top byte of the RGB colour.
                g.drawString(font, d, x + w + 4, y + 5,
                    (delta > 0 ? 0x55FF55 : 0xFF5555) | a << 24, true);
            }
        }
    }

    /**
     * With a comma or no-break-space grouping locale, 1234567 becomes "1 234 567".
     */
    private static String format(long v) {
        // Разряды разделяются обычным пробелом, в том числе вместо неразрывного.
        return String.format("%,d", v).replace(',', ' ').replace('\u00a0', ' ');
    }

    private BalanceHud() {
    }
}
