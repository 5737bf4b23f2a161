// Stand-in for Minecraft's Util (host, not available here): only what this project calls.
package net.minecraft;

public final class Util {
    private Util() {}

    private static final long START = System.nanoTime() / 1_000_000L;

    /** Host side: the game's time the launcher's client ticks have run, 50 ms each, however fast or slow it runs them. */
    public static long ahead;

    /** Milliseconds of a monotonic clock: the client's, which moves with its ticks. */
    public static long getMillis() { return START + ahead; }
}
