// Stand-in for Minecraft's Util (host, not available here): only what this project calls.
package net.minecraft;

public final class Util {
    private Util() {}

    /** Host side: how far the launcher's ticks, run faster than the game runs them, put the game's time ahead of the clock. */
    public static long ahead;

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L + ahead; }
}
