package ru.zentedex.slots.arcade;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * Cluster-pays grid of 6 reels x 5 rows: a group of five or more touching
 * cells of one symbol pays and is removed, the rest falls down and new symbols
 * drop in, so one spin can cascade several times.
 *
 * <p>Bombs left on the final grid multiply the spin's win; in free spins they
 * add to a meter that carries over from spin to spin.</p>
 */
public final class BobrMath {

    private BobrMath() {}

    /**
     * 30 cells fit in a long bit mask, which flood and removed rely on.
     */
    public static final int COLS = 6, ROWS = 5, CELLS = COLS * ROWS;

    /**
     * Ids 0 and 1 never pay: their WEIGHTS and PAYS rows are zero. Regular symbols are 2 to 8.
     */
    public static final int SCATTER = 0, BOMB = 1;
    /** Symbol count, scatter and bomb included; regular symbols pay less the higher their index. */
    public static final int SYMBOLS = 9;

    /** Regular symbol weights; scatter and bomb have their own below. */
    static final double[] WEIGHTS = {0, 0, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Total weight is 50.6 in base spins, so a cell is a scatter about 2.1% of the time and a bomb
     * about 1.1%. In free spins the total is 51.65 and bombs rise to about 3.1%.
     */
    static final double SCATTER_W = 1.05, BOMB_W = 0.55, BOMB_W_FS = 1.60;

    /** Cluster pay by symbol and size tier. Tiers: 5-6, 7-8, 9-10, 11-12, 13-15, 16+. */
    static final double[][] PAYS = {
            {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0},
            {1.00, 2.50, 5.00, 10.0, 25.0, 50.0},
            {0.80, 2.00, 4.00,  8.0, 15.0, 30.0},
            {0.60, 1.50, 3.00,  6.0, 10.0, 20.0},
            {0.40, 1.00, 2.00,  4.0,  8.0, 15.0},
            {0.30, 0.80, 1.50,  3.0,  6.0, 10.0},
            {0.25, 0.60, 1.20,  2.5,  5.0,  8.0},
            {0.20, 0.50, 1.00,  2.0,  4.0,  6.0}
    };
    /**
     * Example: a cluster of 10 is tier 2, so symbol 2 pays 5.00.
     */
    private static final int[] TIER_MIN = {5, 7, 9, 11, 13, 16};

    /** Bomb multipliers and their weights. */
    static final int[] BOMBS = {2, 3, 5, 10, 25, 50, 100};
    /**
     * These sum to 100, so each weight is a percent: a 2x bomb 35%, a 100x bomb 0.8%.
     */
    static final double[] BOMB_VW = {35, 28, 18, 11, 5, 2.2, 0.8};

    /** Grid index: {@code col * ROWS + row}, row 0 on top. */
    public static int cell(int col, int row) { return col * ROWS + row; }

    static int pick(boolean freeSpin, SplittableRandom rng) {
        double bombW = freeSpin ? BOMB_W_FS : BOMB_W;
        double total = SCATTER_W + bombW;
        for (double w : WEIGHTS) total += w;
        // The range is laid out as scatter, bomb, then symbols 2 to 8, and a negative r falls in
        // the scatter share.
        double r = rng.nextDouble() * total - SCATTER_W;
        if (r < 0) return SCATTER;
        if ((r -= bombW) < 0) return BOMB;
        for (int s = 2; s < SYMBOLS; s++) {
            if ((r -= WEIGHTS[s]) < 0) return s;
        }
        // Reached only when rounding leaves r at the very top of the range.
        return SYMBOLS - 1;
    }

    static int bombValue(SplittableRandom rng) {
        double total = 0;
        for (double w : BOMB_VW) total += w;
        double r = rng.nextDouble() * total;
        for (int i = 0; i < BOMBS.length; i++) if ((r -= BOMB_VW[i]) < 0) return BOMBS[i];
        return BOMBS[0];
    }

    static void fill(int[] grid, int[] bombs, int cell, boolean freeSpin, SplittableRandom rng) {
        grid[cell] = pick(freeSpin, rng);
        // Every non-bomb cell holds 0, keeping bombs in step with grid.
        bombs[cell] = grid[cell] == BOMB ? bombValue(rng) : 0;
    }

    /** One cluster found in a settled grid. */
    public record Cluster(int symbol, long cells, int size, double pay) {}

    /** A single settled position and what settling it paid. */
    public static final class Step {
        public final int[] grid, bombs;
        public final List<Cluster> clusters = new ArrayList<>();
        public long removed;
        /** Per 1.00 bet, before any multiplier. */
        public double win;
        /**
         * Cloned so later cascades do not alter a recorded step.
         */
        Step(int[] grid, int[] bombs) { this.grid = grid.clone(); this.bombs = bombs.clone(); }
    }

    public static final class Spin {
        public final List<Step> steps = new ArrayList<>();
        public int scatters, bombSum;
        public double baseWin;
        /** Spin total, per 1.00 bet, after any bomb multiplier. */
        public double win;
        public int meterBefore, meterAfter;
    }

    public static Spin spin(boolean freeSpin, int meter, SplittableRandom rng) {
        Spin s = new Spin();
        int[] grid = new int[CELLS], bombs = new int[CELLS];
        for (int i = 0; i < CELLS; i++) fill(grid, bombs, i, freeSpin, rng);

        // At most 40 positions per spin. A step with no cluster is still recorded and ends the
        // cascade.
        while (s.steps.size() < 40) {
            Step st = new Step(grid, bombs);
            s.steps.add(st);

            boolean[] seen = new boolean[CELLS];
            for (int i = 0; i < CELLS; i++) {
                // Scatters and bombs never form clusters.
                if (seen[i] || grid[i] < 2) continue;
                long mask = flood(grid, i, seen);
                int size = Long.bitCount(mask);
                // Small groups stay on the grid, but their cells are marked seen and are not
                // flooded again.
                if (size < TIER_MIN[0]) continue;
                int tier = 0;
                while (tier + 1 < TIER_MIN.length && size >= TIER_MIN[tier + 1]) tier++;
                double pay = PAYS[grid[i]][tier];
                st.clusters.add(new Cluster(grid[i], mask, size, pay));
                st.removed |= mask;
                st.win += pay;
            }
            if (st.removed == 0) break;
            s.baseWin += st.win;
            collapse(grid, bombs, st.removed, freeSpin, rng);
        }

        // scatters and bombs are counted on the final grid
        for (int i = 0; i < CELLS; i++) {
            if (s.steps.get(s.steps.size() - 1).grid[i] == SCATTER) s.scatters++;
            if (s.steps.get(s.steps.size() - 1).grid[i] == BOMB)
                s.bombSum += s.steps.get(s.steps.size() - 1).bombs[i];
        }
        s.meterBefore = meter;
        s.meterAfter = freeSpin ? meter + s.bombSum : 0;
        if (s.baseWin > 0) {
            // Free spins use the whole meter, including this spin's bombs. Bombs count only if
            // something paid, and no bombs means x1. Example: baseWin 2.5 and meter 3 + 5 give 20.
            int m = freeSpin ? s.meterAfter : s.bombSum;
            s.win = s.baseWin * Math.max(1, m);
        }
        return s;
    }

    /** Bit mask of every cell connected to {@code start} through cells of the same symbol. */
    static long flood(int[] grid, int start, boolean[] seen) {
        long mask = 0;
        // Cells are marked seen before being pushed, so each is pushed once and CELLS slots
        // suffice.
        int[] stack = new int[CELLS];
        int top = 0;
        stack[top++] = start;
        seen[start] = true;
        while (top > 0) {
            int c = stack[--top];
            mask |= 1L << c;
            int col = c / ROWS, row = c % ROWS;
            for (int[] n : new int[][]{{col - 1, row}, {col + 1, row}, {col, row - 1}, {col, row + 1}}) {
                if (n[0] < 0 || n[0] >= COLS || n[1] < 0 || n[1] >= ROWS) continue;
                int nc = cell(n[0], n[1]);
                if (seen[nc] || grid[nc] != grid[start]) continue;
                seen[nc] = true;
                stack[top++] = nc;
            }
        }
        return mask;
    }

    static void collapse(int[] grid, int[] bombs, long removed, boolean freeSpin,
                         SplittableRandom rng) {
        for (int col = 0; col < COLS; col++) {
            // gravity: survivors fall to the bottom, new faces refill the top
            int[] kept = new int[ROWS], keptBombs = new int[ROWS];
            int n = 0;
            // Read bottom up, so kept[0] is the lowest survivor.
            for (int row = ROWS - 1; row >= 0; row--) {
                int c = cell(col, row);
                if ((removed & (1L << c)) == 0) {
                    kept[n] = grid[c];
                    keptBombs[n] = bombs[c];
                    n++;
                }
            }
            // Example: if rows 1 and 3 are removed, survivors from rows 4, 2 and 0 land on rows 4,
            // 3 and 2, and rows 1 and 0 get new symbols.
            for (int row = ROWS - 1, k = 0; row >= 0; row--, k++) {
                int c = cell(col, row);
                if (k < n) {
                    grid[c] = kept[k];
                    bombs[c] = keptBombs[k];
                } else fill(grid, bombs, c, freeSpin, rng);
            }
        }
    }

    /** Free spins awarded for the scatters of a base spin. */
    public static int freeSpinsFor(int scatters) {
        // 4 scatters give 10, 5 give 12, 6 or more give 15, and fewer than 4 give none.
        return scatters >= 6 ? 15 : scatters == 5 ? 12 : scatters == 4 ? 10 : 0;
    }

    /** Plays a free-spin round; three or more scatters add five spins, at most 60 spins in all. */
    public static List<Spin> freeSpins(int count, SplittableRandom rng) {
        List<Spin> out = new ArrayList<>();
        int meter = 0, left = count;
        // The round stops at 60 spins even with spins left. The meter starts at 0 in each round.
        while (left > 0 && out.size() < 60) {
            Spin s = spin(true, meter, rng);
            meter = s.meterAfter;
            out.add(s);
            left--;
            if (s.scatters >= 3) left += 5;
        }
        return out;
    }

    public record Calibration(double baseRtp, double fsMean, double fsChance) {
        /**
         * Example: base 0.6, chance 0.005 and mean 100 give 1.1.
         */
        public double raw() { return baseRtp + fsChance * fsMean; }
    }

    public static Calibration calibrate(long seed, int baseSpins, int buys) {
        SplittableRandom rng = new SplittableRandom(seed);
        double base = 0;
        int triggered = 0;
        List<Integer> awards = new ArrayList<>();
        for (int i = 0; i < baseSpins; i++) {
            Spin sp = spin(false, 0, rng);
            base += sp.win;
            // Matches the minimum of 4 scatters in freeSpinsFor.
            if (sp.scatters >= 4) {
                triggered++;
                awards.add(freeSpinsFor(sp.scatters));
            }
        }
        double fs = 0;
        for (int i = 0; i < buys; i++) {
            int award = awards.isEmpty() ? 10 : awards.get(i % awards.size());
            for (Spin sp : freeSpins(award, rng)) fs += sp.win;
        }
        return new Calibration(base / baseSpins, fs / buys, (double) triggered / baseSpins);
    }
}
