/*
 * Computes, for a given tick, how to draw one 1672×941 texture for each of ten jump-scare
 * variants: a list of sprites plus a screen darkness and an overall alpha. frame turns the tick
 * into progress against the variant's duration, derives an ease-out curve and a fade-out envelope,
 * and then each variant either sets a scale, offset and rotation or builds its own sprites.
 * Callers must pass a variant that validate accepts; duration gives the tick count over which
 * progress runs from 0 to 1.
 */
package ru.zentedex.herobrine;

import java.util.ArrayList;
import java.util.List;

public final class ScareAnimation {
    public record Sprite(double x, double y, double width, double height,
                         int sourceY, int sourceHeight, double rotation, float alpha) {}
    public record Frame(List<Sprite> sprites, float darkness, float alpha) {}

    public static final int COUNT = 10;
    public static final int TEXTURE_WIDTH = 1672;
    public static final int TEXTURE_HEIGHT = 941;
    /**
     * Lengths in ticks, indexed like NAMES; frame clamps progress at 1, so ticks past the duration
     * give the last, fully faded frame.
     */
    private static final int[] DURATIONS = {18, 20, 20, 22, 18, 20, 22, 20, 24, 22};
    public static final String[] NAMES = {
            "Рывок в лицо", "Слева из тьмы", "Справа из тьмы", "Из-под экрана",
            "Падающая тень", "Кривая голова", "Тройное эхо", "Разорванный экран",
            "Глаза вплотную", "Давление"
    };

    public static int duration(int variant) { validate(variant); return DURATIONS[variant]; }
    public static void validate(int variant) {
        if (variant < 0 || variant >= COUNT) throw new IllegalArgumentException("Invalid scare variant");
    }

    public static Frame frame(int variant, double tick, int width, int height) {
        validate(variant);
        if (width <= 0 || height <= 0 || !Double.isFinite(tick)) throw new IllegalArgumentException("Invalid frame");
        double t = Math.max(0.0, Math.min(1.0, tick / DURATIONS[variant]));
        // The envelope stays 1 until 62% of the way through, then falls smoothly to 0; variant 0
        // (18 ticks) at tick 14.4 gives t = 0.8, input 0.474, smooth ≈ 0.461 and envelope ≈ 0.539.
        float envelope = (float) (1.0 - smooth(Math.max(0.0, (t - 0.62) / 0.38)));
        // Rises fast from 0 toward 1: at t = 0.3, e ≈ 0.88, and at t = 1, e ≈ 0.999, so offsets
        // multiplied by (1 - e) have almost vanished by the end.
        double e = 1.0 - Math.exp(-7.0 * t);
        // Cover fit: the larger ratio makes the unscaled texture fill both screen axes and crop
        // the other; a 1000×1000 screen gives max(0.598, 1.063) = 1.063, so bh = 1000 and bw ≈
        // 1777.
        double base = Math.max(width / (double) TEXTURE_WIDTH, height / (double) TEXTURE_HEIGHT);
        double bw = TEXTURE_WIDTH * base;
        double bh = TEXTURE_HEIGHT * base;
        double scale = 1.25;
        double dx = 0.0;
        double dy = 0.0;
        double rotation = 0.0;
        List<Sprite> sprites = new ArrayList<>();
        switch (variant) {
            case 0 -> scale = 1.04 + 0.72 * e;
            case 1 -> {
                scale = 1.46 + 0.12 * t;
                dx = -width * 0.64 * (1.0 - e);
                rotation = -9.0 * (1.0 - e);
            }
            case 2 -> {
                scale = 1.46 + 0.12 * t;
                dx = width * 0.64 * (1.0 - e);
                rotation = 9.0 * (1.0 - e);
            }
            case 3 -> {
                scale = 1.25 + 0.4 * e;
                dy = height * 0.72 * (1.0 - e);
                rotation = 7.0 * (1.0 - e);
            }
            case 4 -> {
                scale = 1.55;
                dy = -height * 0.67 * (1.0 - e);
                rotation = -44.0 * (1.0 - e);
            }
            case 5 -> {
                scale = 1.46 + 0.14 * t;
                rotation = -24.0 + 36.0 * t;
                dx = width * 0.08 * Math.sin(Math.PI * t);
            }
            case 6 -> {
                scale = 1.1 + 0.55 * e;
                // The centred main sprite first, then two copies at fixed scale 1.18 that drift
                // outward to the left and right, tilted ±8 degrees, with alpha fading from 0.42 to
                // 0.
                add(sprites, width, height, bw, bh, scale, 0, 0, 0, 1);
                for (int side : new int[]{-1, 1}) {
                    add(sprites, width, height, bw, bh, 1.18,
                            side * width * (0.20 + 0.27 * t), 0, side * 8, (float) (0.42 * (1.0 - t)));
                }
            }
            case 7 -> {
                scale = 1.34 + 0.20 * e;
                double w = bw * scale;
                double h = bh * scale;
                // Ten horizontal strips, each shifted sideways by its own offset
                for (int index = 0; index < 10; index++) {
                    // Integer division makes each strip's y1 equal the next strip's y0, so the 941
                    // rows are covered with no gaps or overlaps; sin(index * 1.91) gives every
                    // strip its own fixed sideways offset, which shrinks with (1 - e).
                    int y0 = index * TEXTURE_HEIGHT / 10;
                    int y1 = (index + 1) * TEXTURE_HEIGHT / 10;
                    double lag = width * 0.23 * Math.sin(index * 1.91) * (1.0 - e);
                    sprites.add(new Sprite((width - w) / 2.0 + lag,
                            (height - h) / 2.0 + h * y0 / TEXTURE_HEIGHT,
                            w, h * (y1 - y0) / TEXTURE_HEIGHT, y0, y1 - y0, 0, 1));
                }
            }
            case 8 -> { scale = 2.7 - 1.2 * e; dy = height * 0.05; }
            case 9 -> {
                // Width and height scale separately here: width grows from 1.62×0.72 to about
                // 1.62×1.10 of the base, while height shrinks from 1.95 to about 1.58.
                double w = bw * 1.62 * (0.72 + 0.38 * e);
                double h = bh * (1.95 - 0.37 * e);
                sprites.add(new Sprite((width - w) / 2.0, (height - h) / 2.0, w, h, 0, TEXTURE_HEIGHT, 0, 1));
            }
            default -> {
            }
        }
        // Variants 6, 7 and 9 built their sprites above; every other variant gets one sprite from
        // the shared scale, offset and rotation.
        if (variant != 6 && variant != 7 && variant != 9) {
            add(sprites, width, height, bw, bh, scale, dx, dy, rotation, 1);
        }
        // Darkness follows the same envelope but peaks at 0.96 instead of 1.
        return new Frame(List.copyOf(sprites), 0.96f * envelope, envelope);
    }

    private static void add(List<Sprite> sprites, int width, int height, double bw, double bh,
                            double scale, double dx, double dy, double rotation, float alpha) {
        // Centres a full-texture sprite at the scaled base size, then shifts it by dx and dy.
        double w = bw * scale;
        double h = bh * scale;
        sprites.add(new Sprite((width - w) / 2.0 + dx, (height - h) / 2.0 + dy,
                w, h, 0, TEXTURE_HEIGHT, rotation, alpha));
    }

    /**
     * Smoothstep: clamps to 0..1 and returns 3x² - 2x³, which is flat at both ends, so the fade
     * starts and finishes without a jump.
     */
    private static double smooth(double value) {
        double x = Math.max(0.0, Math.min(1.0, value));
        return x * x * (3.0 - 2.0 * x);
    }
}
