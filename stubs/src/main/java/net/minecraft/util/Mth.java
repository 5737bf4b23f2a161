// Stand-in for Minecraft's Mth (host, not available here): the math helpers this project calls.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    private Mth() {}

    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float abs(float v) { return Math.abs(v); }

    public static float wrapDegrees(float deg) {
        float d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int nextInt(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.nextInt(hi - lo + 1) + lo; }
    public static float nextFloat(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.nextFloat() * (hi - lo) + lo; }
    public static double nextDouble(RandomSource r, double lo, double hi) { return lo >= hi ? lo : r.nextDouble() * (hi - lo) + lo; }
}
