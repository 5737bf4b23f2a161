// Stand-in for Minecraft's Mth (host, not available here): the math helpers this project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int floor(double v) { return (int) Math.floor(v); }
    /**
     * Exact, unlike Minecraft's table lookup, so results can differ slightly.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static float wrapDegrees(float deg) {
        float d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
}
