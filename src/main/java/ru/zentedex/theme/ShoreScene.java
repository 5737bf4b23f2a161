package ru.zentedex.theme;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Shared scene layer: the shore panorama background plus a few
 * reusable decorations (title, seagulls).
 */
public final class ShoreScene {

    private static final ResourceLocation PANORAMA = ResourceLocation.fromNamespaceAndPath(
            ZenteDexTheme.ID, "textures/gui/shore-panorama.png");

    private ShoreScene() {}

    /**
     * Paints the shore panorama covering the full screen. The 480x270
     * (16:9) panorama is scaled to fill and CENTERED: any overflow spills off
     * the edges, so the image is shown without distortion.
     */
    public static void panorama(GuiGraphics g, int width, int height) {
        panorama(g, width, height, 1f);
    }

    /** As above, drawn with the given alpha. */
    public static void panorama(GuiGraphics g, int width, int height, float opacity) {
        // Near-zero opacity skips everything, including the gulls and the fade.
        if (opacity <= 0.01f) return;
        // This is a cover scale, the larger of the two ratios. For 640x480: max(1.33, 1.78) =
        // 1.78, so the image is drawn 853 wide and offX is about -107, cropping 107 px on each
        // side.
        float s = Math.max(width / 480f, height / 270f);
        float offX = (width - 480f * s) / 2f;
        float offY = (height - 270f * s) / 2f;
        g.pose().pushPose();
        g.pose().translate(offX, offY, 0f);
        g.pose().scale(s, s, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // setColor tints every following draw, so it is reset to opaque white right after the
        // blit.
        g.setColor(1f, 1f, 1f, opacity);
        g.blit(PANORAMA, 0, 0, 480, 270, 0f, 0f, 2400, 1350, 2400, 1350); // texture is 5x the drawn size
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();

        // Seagulls: time-driven flock gliding across the sky band.
        double t = Util.getMillis() / 1000.0;
        for (int i = 0; i < 3; i++) {
            // The gulls move 4, 5 and 6 units per second, starting 170 apart. They wrap every 520,
            // entering at -20 and leaving at 500, past the 480-wide image. For i=1 at t=100: (500
            // + 170) % 520 - 20 = 130.
            int x = (int) ((t * (4 + i) + i * 170) % 520) - 20;
            // The rows are 65, 74 and 83, each drifting by up to 2 units.
            int y = 65 + i * 9 + (int) (Math.sin(t * 0.3 + i) * 2);
            gull(g, x, y, 2, 0.85f * opacity);
        }

        // Cream fade along the bottom edge.
        g.fillGradient(0, 216, 480, 270, 0x00F4EDDE, color(0x00F4EDDE, 0.8f * opacity));
        // The fade and the gulls use panorama units, so they must stay before this pop.
        g.pose().popPose();
    }

    /** True for the level loading, progress, receiving-level and connect screens. */
    public static boolean isLoadingScreen(Screen screen) {
        return screen instanceof LevelLoadingScreen
                || screen instanceof ProgressScreen
                || screen instanceof ReceivingLevelScreen
                || screen instanceof ConnectScreen;
    }

    /** Big title "VIBE MINECRAFT" + the "МИР ДЛЯ ДРУЗЕЙ" tagline. */
    public static void title(GuiGraphics g, int width, int y, float opacity) {
        title(g, width, y, opacity, false);
    }

    /** As {@link #title}, plus a slow living bob, breath-scale and tilt. */
    public static void menuTitle(GuiGraphics g, int width, int y, float opacity) {
        title(g, width, y, opacity, true);
    }

    private static void title(GuiGraphics g, int width, int y, float opacity, boolean living) {
        if (opacity < 0.02f) return;
        Font f = Minecraft.getInstance().font;
        String headline = "VIBE MINECRAFT";
        // The scale is capped at 2.2 and shrinks to fit width - 40 with 2.4% extra margin. For an
        // 84 px headline at width 200: 160 / 86.0 ≈ 1.86.
        float scale = Math.min(2.2f, (width - 40f) / (f.width(headline) * 1.024f));
        // One cycle takes 6000 ms. The 60000 ms modulo is exactly 10 cycles, so the wrap causes no
        // jump.
        double phase = (Util.getMillis() % 60_000L) * (Math.PI / 3000.0);
        float bob = living ? (float) Math.sin(phase) * 1.8f : 0f;
        float breath = living ? 1f + (float) Math.sin(phase * 2) * 0.018f : 1f;
        float tilt = living ? (float) Math.sin(phase) * 0.7f : 0f;

        g.pose().pushPose();
        // The pivot is placed at the centre of the scaled text, so tilt and breath turn around its
        // middle. The -4 shift then moves the 8-unit glyph row to straddle the pivot.
        g.pose().translate(width / 2f, y + 4 * scale + bob, 0f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(tilt));
        g.pose().scale(scale * breath, scale * breath, 1f);
        g.pose().translate(0f, -4f, 0f);
        // A cream copy 2 units lower is drawn first and shows as a shadow under the dark text.
        g.drawString(f, headline, -f.width(headline) / 2, 2, color(0xF4EDDE, opacity), false);
        g.drawString(f, headline, -f.width(headline) / 2, 0, color(0x2C3B2D, opacity), false);
        g.pose().popPose();

        // The tagline is neither tilted nor scaled, and is placed 12 * scale below y.
        g.drawCenteredString(f, "МИР ДЛЯ ДРУЗЕЙ", width / 2, y + (int) (12 * scale),
                color(0x2C3B2D, opacity));
    }

    /** Composite used while loading: panorama + light veil + title + frame. */
    public static void loadingBackground(GuiGraphics g, int width, int height) {
        panorama(g, width, height);
        // An alpha of 0x22 gives a cream veil of about 13%.
        g.fill(0, 0, width, height, 0x22_F4EDDE);
        title(g, width, 12, 1f);
        // A dark panel 224 wide, from 30 above to 80 below the screen centre.
        g.fill(width / 2 - 112, height / 2 - 30, width / 2 + 112, height / 2 + 80, 0xDD_2C3B2D);
    }

    public static int color(int rgb, float opacity) {
        // Opacity is clamped to 0..255. For example, 0.5 rounds to 128, giving alpha 0x80.
        int a = Mth.clamp(Math.round(opacity * 255f), 0, 255);
        return a << 24 | (rgb & 0xFFFFFF);
    }

    private static void rect(GuiGraphics g, int x1, int y1, int x2, int y2, int rgb, float opacity) {
        g.fill(x1, y1, x2, y2, color(rgb, opacity));
    }

    /** Pixel seagull: two V-wings around a body block, with a slow flap cycle. */
    private static void gull(GuiGraphics g, int x, int y, int wing, float opacity) {
        // The phase depends on x, so the gulls flap out of step. The offset ranges from -2 to 2.
        int flap = (int) Math.round(Math.sin(Util.getMillis() / 350.0 + x * 0.01) * 2);
        int c = 0x5E97AA; // soft blue
        rect(g, x - wing * 2, y - 2 + flap, x - wing, y - 1 + flap, c, opacity);
        rect(g, x - wing, y - 1, x, y + 1, c, opacity);
        rect(g, x, y, x + 2, y + 2, c, opacity);
        rect(g, x + 2, y - 1, x + wing + 2, y + 1, c, opacity);
        rect(g, x + wing + 2, y - 2 + flap, x + wing * 2 + 2, y - 1 + flap, c, opacity);
    }
}
