/*
 * Shared GUI helpers: components styled with the mod's title and body fonts, a full-screen dim
 * backdrop, and Fit. Fit scales a fixed-size logical layout to the window and maps screen
 * positions back into it. A screen gets a Fit from fit, wraps drawing in begin and its own
 * popPose, and converts input with vx and vy.
 */
package ru.zentedex.slots.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import ru.zentedex.slots.WsSlots;

final class Ui {

    /** Мелкие надписи — шрифт BODY. */
    static MutableComponent body(Component c) {
        // copy leaves the passed component unchanged; only the copy gets the font.
        return c.copy().withStyle(s -> s.withFont(BODY));
    }

    static MutableComponent body(String s) {
        return body(Component.literal(s));
    }

    /** Заголовки — шрифт TITLE. */
    static final ResourceLocation TITLE = WsSlots.id("title");
    static final ResourceLocation BODY = WsSlots.id("body");

    static MutableComponent title(Component c) {
        return c.copy().withStyle(s -> s.withFont(TITLE));
    }

    static MutableComponent title(String s) {
        return title(Component.literal(s));
    }

    /** Адаптивная раскладка: логический экран по центру окна с масштабом ×0.6..3.5;
     *  vx/vy переводят экранные координаты в логические. */
    record Fit(float s, int x, int y) {
        double vx(double px) {
            return (px - x) / s;
        }

        double vy(double py) {
            return (py - y) / s;
        }

        /** Клиппинг логического прямоугольника. */
        void scissor(GuiGraphics g, int lx1, int ly1, int lx2, int ly2) {
            // Start edges are floored and end edges are ceiled, so fractional scaled bounds widen
            // the clip instead of cutting partial pixels.
            g.enableScissor((int)Math.floor(x + lx1 * s), (int)Math.floor(y + ly1 * s),
                    (int)Math.ceil(x + lx2 * s), (int)Math.ceil(y + ly2 * s));
        }

        /** Переход в логические координаты; парный popPose — на вызывающем. */
        void begin(GuiGraphics g) {
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(s, s, 1f);
        }
    }

    /**
     * Identity mapping: scale 1 with no offset.
     */
    static final Fit NONE = new Fit(1f, 0, 0);

    static Fit fit(int w, int h, int lw, int lh) {
        // Keeps a 3 px margin on each side, then clamps the scale. Example: a 854×480 window with
        // a 400×250 layout gives min(2.12, 1.896) = 1.896, x = 48 and y = 3.
        float s = Math.max(0.6f, Math.min(Math.min((w - 6f) / lw, (h - 6f) / lh), 3.5f));
        return new Fit(s, Math.round((w - lw * s) / 2f), Math.round((h - lh * s) / 2f));
    }

    /** Затемняющий градиентный фон на весь экран. */
    static void backdrop(GuiGraphics g, int w, int h) {
        g.fillGradient(0, 0, w, h, 0xb0080410, 0xd8080410);
    }

    private Ui() {
    }
}
