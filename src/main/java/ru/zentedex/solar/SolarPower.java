package ru.zentedex.solar;

import net.minecraft.world.level.Level;

/** Panel production model. */
public final class SolarPower {
    /** Tier capacity. */
    public static final double[] CAP = {500_000, 5_000_000, 2_500_000};
    /** Maximum day charge rate per tick. */
    public static final int[] DAY = {8_192, 65_536, 32_768};
    /** Embedded-mode output per tick. */
    public static final int[] EMBEDDED = {2_048, 16_384, 8_192};
    /** Maximum inserted energy power limit per tick. */
    public static final int[] TRANSFER = {131_072, 1_048_576, 524_288};
    /** AE network extraction rate per tick. */
    public static final int[] GRID_OUTPUT = {256, 2_048, 1_024};

    /**
     * Arrays are indexed by tier 0 to 2. Apart from tier 2, only sky access matters; day, thunder
     * and intensity don't change the result.
     */
    public static double generation(int tier, boolean day, boolean sky, boolean thunder, boolean intensity) {
        // Tier 2 generates at full rate regardless of the conditions.
        if (tier == 2)
            return DAY[tier];
        return sky ? DAY[tier] : 0;
    }

    /** Embedded-mode generation per tick. */
    public static double embeddedGeneration(int tier, boolean clear) {
        // Tier 2 always produces; other tiers need clear conditions.
        return tier == 2 || clear ? EMBEDDED[tier] : 0;
    }

    public static boolean day(Level level) {
        // floorMod keeps negative day times in range. Example: 25,000 becomes 1,000, which is day.
        return Math.floorMod(level.getDayTime(), 24_000L) < 12_000L;
    }

    private SolarPower() {}
}
