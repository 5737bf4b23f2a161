package ru.zentedex.slots.arcade;

import java.util.SplittableRandom;

/**
 * The flight: a run of events adds to, multiplies or halves the multiplier,
 * and the flight pays it only if it lands.
 *
 * <p>The flight is played out in full before the animation starts, so the
 * client has no say in where it ends.</p>
 */
public final class FlightMath {

    private FlightMath() {}

    /** Event kinds. */
    public static final int ADD = 0, MULT = 1, ROCKET = 2;

    static final int[] ADDS = {1, 2, 5, 10};
    static final double[] ADD_W = {0.30, 0.22, 0.10, 0.04};
    static final int[] MULTS = {2, 3, 4, 5};
    /**
     * Weights total 0.912: adds about 72%, rockets about 17.5%, mults about 10%.
     */
    static final double[] MULT_W = {0.060, 0.020, 0.008, 0.004};
    /** Weight of the rocket event, which halves the multiplier. */
    static final double ROCKET_W = 0.16;

    /** Multiplier cap. */
    public static final double MAX = 250.0;

    public record Event(int kind, int value, double after) {}

    public record Flight(Event[] events, double multiplier, boolean landed) {
        /** Paid multiplier: zero unless the flight landed. */
        public double pays() { return landed ? multiplier : 0; }
    }

    /** {@code landChance} is the chance that the flight lands and pays. */
    public static Flight fly(SplittableRandom rng, double landChance) {
        // 3 to 8 events.
        int steps = 3 + rng.nextInt(6);
        Event[] events = new Event[steps];
        double m = 0;
        double total = ROCKET_W;
        for (double w : ADD_W) total += w;
        for (double w : MULT_W) total += w;

        for (int i = 0; i < steps; i++) {
            double r = rng.nextDouble() * total;
            int kind = ROCKET;
            int value = 2;
            // If r outlasts every add and mult weight, the event stays a rocket.
            for (int j = 0; j < ADDS.length && kind == ROCKET; j++) {
                if ((r -= ADD_W[j]) < 0) { kind = ADD; value = ADDS[j]; }
            }
            for (int j = 0; j < MULTS.length && kind == ROCKET; j++) {
                if ((r -= MULT_W[j]) < 0) { kind = MULT; value = MULTS[j]; }
            }
            // the first event is always the smallest add
            if (i == 0 && kind != ADD) { kind = ADD; value = ADDS[0]; }

            m = switch (kind) {
                // Add values are tenths: 5 adds 0.5.
                case ADD -> m + value / 10.0;
                case MULT -> m * value;
                // half the multiplier, rounded down to a tenth
                default -> Math.floor(m * 5) / 10.0;
            };
            // Keeps m on exact tenths, so after * 10 sent as an int matches.
            m = Math.round(m * 10) / 10.0;
            if (m > MAX) m = MAX;
            events[i] = new Event(kind, value, m);
        }
        // The land roll comes after the events, so landChance never changes the multiplier.
        return new Flight(events, m, rng.nextDouble() < landChance);
    }

    /** Mean multiplier over seeded flights, for calibration. */
    public static double meanMultiplier(long seed, int flights) {
        SplittableRandom rng = new SplittableRandom(seed);
        double sum = 0;
        // land chance 1.0: only the multiplier is measured
        for (int i = 0; i < flights; i++) sum += fly(rng, 1.0).multiplier;
        return sum / flights;
    }
}
