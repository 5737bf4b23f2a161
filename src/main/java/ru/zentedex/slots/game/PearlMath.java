/*
 * Simulates a 6 by 4 pay-anywhere slot. spin draws a weighted board from a Model, and evaluate
 * finds every regular symbol seen at least eight times. Winning cells are then removed and
 * refilled from the top in repeated cascades, and scatters are counted on the final board.
 * FreeSpins turns those spin results into a session whose multiplier rises by one per winning
 * cascade and carries across spins. calibrate estimates base return, hit rate, trigger chance and
 * free-spin return by simulation from one seeded random stream, so the same seed gives the same
 * figures.
 */
package ru.zentedex.slots.game;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * 6×4 pay-anywhere slot with cascades. Symbols appearing at least eight times
 * win, are removed and refilled from above. Four or more scatters pay and award
 * free spins, which retrigger on three or more scatters, up to 200 spins.
 */
public final class PearlMath {

    /**
     * Cells are column-major indices 0 to 23, which fit as bits of the long masks used for wins
     * and removals.
     */
    public static final int COLS = 6, ROWS = 4, CELLS = 24;

    public static final int PEARL = 0, SEAHORSE = 1, STARFISH = 2, CRAB = 3;
    /**
     * SCATTER is the last index, so loops stopping before it cover exactly the symbols that have
     * PAYS rows.
     */
    public static final int SHELL = 4, CORAL = 5, FISH = 6, KELP = 7, SCATTER = 8;
    public static final int SYMBOLS = 9;
    public static final int MIN_COUNT = 8;

    /**
     * Payouts by count tier (8–9 / 10–11 / 12+).
     */
    public static final double[][] PAYS = {
            {30.0, 75.0, 150.0},      // pearl
            {8.0, 30.0, 75.0},        // seahorse
            {6.0, 15.0, 45.0},        // starfish
            {4.5, 6.0, 36.0},         // crab
            {3.0, 4.5, 30.0},         // shell
            {2.4, 3.6, 24.0},         // coral
            {1.5, 3.0, 15.0},         // fish
            {0.75, 2.25, 6.0}};       // kelp
    /**
     * Indexed by scatter count minus 4, with the count capped at six: 5 scatters pay 5, and 7 pay
     * 100.
     */
    public static final double[] SCATTER_PAYS = {3, 5, 100}; // 4/5/6+

    public static final int FS_TRIGGER = 4, FS_RETRIGGER_COUNT = 3, FS_RETRIGGER = 5;
    /**
     * Indexed by scatter count: 4 scatters give 10 spins, 5 give 12, and 6 or more give 15.
     */
    public static final int[] FS_FOR_SCATTERS = {0, 0, 0, 0, 10, 12, 15};

    public static int cell(int col, int row) {
        // Column 2, row 3 maps to 2*4+3 = 11.
        return col * ROWS + row;
    }

    /**
     * Symbol weights per volatility. Free spins use a thinner scatter weight;
     * the flag boosts the base-game scatter weight.
     */
    public static final class Model {
        final double[] base, free;

        private Model(double[] base, double[] free) {
            this.base = base;
            this.free = free;
        }

        public static Model of(SlotMath.Volatility v, boolean ante) {
            double[] base = switch (v) {
                case LOW ->    new double[]{4, 6, 8, 10, 12, 15, 19, 24, 2.8};
                case MEDIUM -> new double[]{4, 6, 8, 10, 12, 15, 18, 22, 2.6};
                case HIGH ->   new double[]{4.5, 6, 7.5, 9, 11, 14, 17, 21, 2.4};
            };
            // scatter weight thinned in free spins
            double[] free = base.clone();
            // The free copy is taken before the ante boost, so the ante raises base-game scatters
            // only: HIGH scatter weight 2.4 becomes 1.92 in free spins and 2.88 with ante.
            free[SCATTER] *= 0.8;
            if (ante) {
                base = base.clone();
                base[SCATTER] *= 1.2;
            }
            return new Model(base, free);
        }

        int random(boolean freeReel, SplittableRandom rnd) {
            double[] w = freeReel ? free : base;
            double sum = 0;
            for (double x : w) {
                sum += x;
            }
            // Picks a point on the cumulative weights and walks them: LOW weights sum to 100.8,
            // and a pick of 5.0 passes pearl's 4 and lands on seahorse.
            double pick = rnd.nextDouble() * sum;
            for (int s = 0; s < SYMBOLS; s++) {
                if (pick < w[s]) {
                    return s;
                }
                pick -= w[s];
            }
            // Fallback for when floating-point rounding leaves the pick past the last weight.
            return KELP;
        }
    }

    /** Pay-anywhere wins: every non-scatter symbol present at least MIN_COUNT times. */
    public static List<SlotMath.LineWin> evaluate(int[] reels) {
        int[] count = new int[SYMBOLS];
        long[] mask = new long[SYMBOLS];
        for (int i = 0; i < CELLS; i++) {
            count[reels[i]]++;
            // Bit i of a symbol's mask marks cell i holding it, which later selects the cells to
            // remove.
            mask[reels[i]] |= 1L << i;
        }
        List<SlotMath.LineWin> out = new ArrayList<>();
        for (int s = 0; s < SCATTER; s++) {
            if (count[s] >= MIN_COUNT) {
                // 11 crabs fall in the middle tier and pay 6.0, while 12 pay 36.0.
                int tier = count[s] >= 12 ? 2 : count[s] >= 10 ? 1 : 0;
                out.add(new SlotMath.LineWin(-1, s, count[s], PAYS[s][tier], mask[s]));
            }
        }
        return out;
    }

    /**
     * Plays one spin with up to 60 cascades. With {@code series} set, each
     * cascade step is recorded with its board before the collapse, the removed
     * cells and its win.
     */
    public static SlotMath.Spin spin(Model model, boolean freeSpin,
                                     SplittableRandom rnd, boolean series) {
        int[] reels = new int[CELLS];
        for (int i = 0; i < CELLS; i++) {
            reels[i] = model.random(freeSpin, rnd);
        }

        SlotMath.Spin result = new SlotMath.Spin();
        // Cascades stop at the first board without a win, or after 60 rounds.
        for (int cascade = 0; cascade < 60; cascade++) {
            List<SlotMath.LineWin> wins = evaluate(reels);
            // Each step snapshots the board before removal, and its mask and win are filled in
            // only if it wins. The closing no-win board is recorded as a step too.
            SlotMath.Step step = series
                    ? new SlotMath.Step(reels.clone(), new int[CELLS], wins) : null;
            if (step != null) {
                result.steps.add(step);
            }
            if (wins.isEmpty()) {
                break;
            }
            double w = 0;
            long removed = 0;
            for (SlotMath.LineWin win : wins) {
                w += win.pay();
                removed |= win.cells();
            }
            result.lineWin += w;
            // stepWins holds one entry per winning cascade, in order, which FreeSpins multiplies.
            result.stepWins.add(w);
            if (step != null) {
                step.removedMask = removed;
                step.win = w;
            }
            collapse(model, freeSpin, reels, removed, rnd);
        }

        for (int v : reels) {
            if (v == SCATTER) {
                result.scatters++;
            }
        }
        if (result.scatters >= FS_TRIGGER) {
            result.scatterWin = SCATTER_PAYS[Math.min(result.scatters, 6) - FS_TRIGGER];
        }
        return result;
    }

    static void collapse(Model model, boolean freeSpin, int[] reels, long mask, SplittableRandom rnd) {
        for (int col = 0; col < COLS; col++) {
            int[] kept = new int[ROWS];
            int n = 0;
            for (int row = 0; row < ROWS; row++) {
                if ((mask & (1L << cell(col, row))) == 0) {
                    kept[n++] = reels[cell(col, row)];
                }
            }
            int fill = ROWS - n;
            for (int row = 0; row < ROWS; row++) {
                // Kept symbols drop to the bottom rows and fresh draws fill the top, so rows A, B,
                // C, D with B removed become new, A, C, D.
                reels[cell(col, row)] = row < fill
                        ? model.random(freeSpin, rnd) : kept[row - fill];
            }
        }
    }

    /** Base-game payout: cascade wins plus scatter pay. */
    public static double baseWin(SlotMath.Spin spin) {
        return spin.lineWin + spin.scatterWin;
    }

    public static int freeSpinsFor(int scatters) {
        return FS_FOR_SCATTERS[Math.min(scatters, FS_FOR_SCATTERS.length - 1)];
    }

    /** Free-spin session; the multiplier grows by one per cascade and carries over between spins. */
    public static final class FreeSpins {
        public int left;
        public int played, mult = 1;
        public double total;

        public FreeSpins(int count) {
            left = count;
        }

        /** Plays one free spin and returns its win with the cascade multipliers applied. */
        public double play(SlotMath.Spin spin, SlotMath.Step[] steps) {
            left--;
            played++;
            double win = spin.scatterWin;
            int i = 0;
            for (double w : spin.stepWins) {
                // Winning cascades come first among the steps, so step i matches stepWins entry i.
                if (steps != null && i < steps.length) {
                    steps[i].multiplier = mult;
                }
                // Each cascade win uses the current multiplier, which then rises. At multiplier 3,
                // wins of 2.0 and 1.0 pay 2*3 + 1*4 = 10 plus the scatter pay, leaving the
                // multiplier at 5.
                win += w * mult;
                mult++;
                i++;
            }
            // Three or more scatters add five spins, but only while played plus remaining spins is
            // below 200.
            if (spin.scatters >= FS_RETRIGGER_COUNT && played + left < 200) {
                left += FS_RETRIGGER;
            }
            total += win;
            return win;
        }
    }

    /**
     * Simulated calibration. Base-game and free-spin sampling are independent,
     * so the free-spin return is the sum of P(trigger) * mean(free-spin total)
     * over the trigger sizes.
     */
    public static SlotMath.Calibration calibrate(Model model, long seed,
                                                 int baseSpins, int fsSamples) {
        SplittableRandom rnd = new SplittableRandom(seed);
        double baseWin = 0;
        long baseHits = 0;
        long[] outcomes = new long[7];

        for (int i = 0; i < baseSpins; i++) {
            SlotMath.Spin spin = spin(model, false, rnd, false);
            double win = baseWin(spin);
            baseWin += win;
            if (win > 0) {
                baseHits++;
            }
            if (spin.scatters >= FS_TRIGGER) {
                // Triggers are tallied by scatter count, with the count capped at six.
                outcomes[Math.min(spin.scatters, 6)]++;
            }
        }

        double fsRtp = 0;
        double triggerP = 0;
        double buyValue = 0;
        for (int scatters = FS_TRIGGER; scatters <= 6; scatters++) {
            int initial = freeSpinsFor(scatters);
            // Each trigger size gets its own sessions, drawn from the same random stream that
            // drove the base spins.
            double mean = fsMean(model, initial, fsSamples, rnd);
            if (scatters == FS_TRIGGER) {
                // The mean for a 4-scatter session is reported as the buy value.
                buyValue = mean;
            }
            // The share of base spins that triggered with this scatter count; a baseSpins of zero
            // makes these rates NaN.
            double p = (double) outcomes[scatters] / baseSpins;
            triggerP += p;
            fsRtp += p * mean;
        }

        return new SlotMath.Calibration(baseWin / baseSpins, 0, fsRtp,
                1.0, 1.0, triggerP, 0, (double) baseHits / baseSpins, buyValue);
    }

    static double fsMean(Model model, int initial, int samples, SplittableRandom rnd) {
        double total = 0;
        for (int i = 0; i < samples; i++) {
            FreeSpins free = new FreeSpins(initial);
            // A session runs until no spins remain, retriggers included; a samples value of zero
            // makes the mean NaN.
            while (free.left > 0) {
                free.play(spin(model, true, rnd, false), null);
            }
            total += free.total;
        }
        return total / samples;
    }

}
