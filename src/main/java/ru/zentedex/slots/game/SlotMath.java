/*
 * Holds the pure math of the slot game; all state lives in the arrays and objects passed around,
 * and the class itself keeps only constants. A spin draws 15 cells from the weights for its mode,
 * may apply a free-spin event, and then repeatedly evaluates the 20 paylines, removes the winning
 * cells and refills them through collapse until no line pays. The resulting Spin feeds baseWin for
 * paid spins, or a FreeSpins session whose accumulator carries orb sums forward. Chests lead to a
 * shuffled pickBoard. calibrate runs all of these with one seeded SplittableRandom to estimate
 * each part of the return and the factors that equalise the two free-spin modes.
 */
package ru.zentedex.slots.game;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * 5×3 slot with 20 paylines and cascades. Line wins are removed and refilled
 * from above. Orbs carry multipliers that add up; three or more scatters award
 * free spins in the Sky or the Abyss mode, three or more chests the pick bonus.
 */
public final class SlotMath {

    /**
     * CELLS must equal COLS × ROWS, and LINES must equal the length of PAYLINES; cell(), evaluate
     * and the bitmasks all rely on this.
     */
    public static final int COLS = 5, ROWS = 3, CELLS = 15, LINES = 20;

    /** Ids 1–8 pay on lines, the wild stands in for them. Scatters, chests and orbs stay put. */
    public static final int WILD = 0, SCATTER = 9, CHEST = 10, ORB = 11;

    /**
     * Selects which base weight table Model.of uses.
     */
    public enum Volatility {LOW, MEDIUM, HIGH}

    /** BASE is the paid game; SKY and ABYSS are the two free-spin modes. */
    public enum Mode {BASE, SKY, ABYSS}

    /** Row of each payline on reels 0 to 4. */
    public static final int[][] PAYLINES = {
            {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
            {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 1, 1, 1, 0},
            {2, 1, 1, 1, 2}, {1, 0, 1, 2, 1}, {1, 2, 1, 0, 1}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2},
            {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1}, {0, 2, 0, 2, 0}, {2, 0, 2, 0, 2}, {0, 2, 2, 2, 0}};

    /**
     * Line pays by symbol id for 3 / 4 / 5 of a kind, in line bets. A line bet is a
     * twentieth of the total bet.
     */
    public static final double[][] PAYS = {
            {40, 150, 750},           // wild
            {30, 100, 400},
            {25, 60, 250},
            {15, 45, 150},
            {12, 30, 100},
            {8, 20, 60},
            {6, 12, 40},
            {5, 12, 30},
            {4, 8, 20}};
    /**
     * Indexed by scatter count minus FS_TRIGGER, with counts above 5 clamped to the last entry.
     */
    public static final double[] SCATTER_PAYS = {1, 4, 20}; // 3/4/5+

    public static final int FS_TRIGGER = 3, PICK_TRIGGER = 3, FS_RETRIGGER = 5, FS_MAX = 100;
    /**
     * Indexed by scatter count. 0–2 give nothing, and freeSpinsFor clamps larger counts to the
     * last entry.
     */
    public static final int[] FS_FOR_SCATTERS = {0, 0, 0, 10, 15, 20};

    /** Orb multipliers; the Abyss draws the large ones more often. */
    static final int[] ORB_VALUES = {2, 3, 4, 5, 8, 10, 15, 25, 50, 100};
    /**
     * These weights pair with ORB_VALUES index by index. pick divides by their sum, so they need
     * not add up to any particular total.
     */
    static final double[] ORB_W = {30, 24, 16, 11, 7, 5, 3.5, 2, 1, 0.5};
    static final double[] ABYSS_ORB_W = {22, 22, 16, 12, 9, 6, 4.5, 3, 1.5, 0.7};

    /** Chance per free spin of wrath (Sky: bolts turn cells into orbs) or a rift (Abyss: cells turn wild). */
    static final double WRATH_CHANCE = 0.6, RIFT_CHANCE = 0.1;

    /** Pick bonus: prize values of the 12-cell board and the empty cells among them. */
    static final int[] PICK_VALUES = {1, 2, 3, 5, 10, 20, 50};
    /**
     * These weights pair with PICK_VALUES. Only board.length − PICK_EMPTY = 8 prizes are drawn per
     * board.
     */
    static final double[] PICK_W = {30, 25, 18, 13, 8, 4, 2};
    /**
     * These cells keep the array's initial 0, and the shuffle in pickBoard spreads them over the
     * board.
     */
    static final int PICK_EMPTY = 4;

    static int cell(int col, int row) {
        // Cells are numbered column-major: col 2, row 1 gives 7.
        return col * ROWS + row;
    }

    /**
     * Symbol weights per volatility. Free spins use thinner scatters, more orbs and no chests;
     * the ante raises the base-game scatter weight so that free spins come about
     * twice as often.
     */
    public static final class Model {
        /**
         * Both tables are indexed by symbol id 0–11, in the order noted in Model.of.
         */
        final double[] base, free;

        private Model(double[] base, double[] free) {
            this.base = base;
            this.free = free;
        }

        public static Model of(Volatility v, boolean ante) {
            // wild, 1–8, scatter, chest, orb
            double[] base = switch (v) {
                case LOW ->    new double[]{1.0, 2.5, 3.5, 4.5, 6, 8, 10, 13, 16, 1.5, 1.6, 0.7};
                case MEDIUM -> new double[]{0.9, 2.5, 3.5, 4.5, 6, 7.5, 9.5, 11.5, 13.5, 1.4, 1.4, 0.75};
                case HIGH ->   new double[]{0.8, 2.8, 3.6, 4.5, 5.5, 7, 8.5, 10, 11, 1.3, 1.2, 0.85};
            };
            // free is cloned before the ante change, so the ante raises scatters in the base game
            // only.
            double[] free = base.clone();
            free[SCATTER] *= 0.8;
            // A zero weight is never drawn by pick, so chests cannot land in free spins.
            free[CHEST] = 0;
            free[ORB] *= 2.5;
            if (ante) {
                base = base.clone();
                base[SCATTER] *= 1.3;
            }
            return new Model(base, free);
        }

        /**
         * BASE uses the base table, while SKY and ABYSS share the free table. The two free modes
         * differ only in orb values and events.
         */
        int random(Mode mode, SplittableRandom rnd) {
            return pick(mode == Mode.BASE ? base : free, rnd);
        }
    }

    /**
     * Draws a uniform point in [0, sum) and walks through the weights. With {1, 3} and nextDouble
     * 0.7, pick = 2.8: it skips index 0 (leaving 1.8) and lands on index 1.
     */
    static int pick(double[] w, SplittableRandom rnd) {
        double sum = 0;
        for (double x : w) {
            sum += x;
        }
        double pick = rnd.nextDouble() * sum;
        for (int s = 0; s < w.length; s++) {
            // pick never goes below zero here, so an entry with zero weight is never returned.
            if (pick < w[s]) {
                return s;
            }
            pick -= w[s];
        }
        // Reached only when rounding leaves pick at the very top of the range.
        return w.length - 1;
    }

    static void fill(Model model, Mode mode, int[] reels, int[] orbs, int i, SplittableRandom rnd) {
        reels[i] = model.random(mode, rnd);
        // Non-orb cells always hold 0, which is why summing orbs over a board gives its orb total.
        orbs[i] = reels[i] == ORB ? orbValue(mode, rnd) : 0;
    }

    static int orbValue(Mode mode, SplittableRandom rnd) {
        return ORB_VALUES[pick(mode == Mode.ABYSS ? ABYSS_ORB_W : ORB_W, rnd)];
    }

    /**
     * cells is a bitmask over cell() indices. pay is already divided by LINES, so it is in total
     * bets.
     */
    public record LineWin(int line, int symbol, int count, double pay, long cells) {}

    /** One board of a spin; removedMask, win and multiplier are set once it is known to pay. */
    public static final class Step {
        public final int[] grid, orbs;
        public final List<LineWin> wins;
        /**
         * Bitmask of the cells cleared by this step's wins; it stays 0 on a final step with no
         * wins.
         */
        public long removedMask;
        public double win;
        public int multiplier = 1;

        Step(int[] grid, int[] orbs, List<LineWin> wins) {
            this.grid = grid;
            this.orbs = orbs;
            this.wins = wins;
        }
    }

    /** Result of one spin; wins are in total bets. */
    public static final class Spin {
        public final List<Step> steps = new ArrayList<>();
        /**
         * Has one entry per paying cascade, whether or not series is set.
         */
        public final List<Double> stepWins = new ArrayList<>();
        public double lineWin, scatterWin;
        public int scatters, orbSum, chests;
        /** 0 none, 1 wrath, 2 rift; the board before it is kept in preEvent. */
        public int event;
        public long eventCells;
        /**
         * Both arrays stay null when no event fired.
         */
        public int[] preEvent, preEventOrbs;
    }

    /**
     * Line wins from the left: a run of three or more of one symbol, wilds counting
     * as any. A line of wilds alone pays as wilds.
     */
    static List<LineWin> evaluate(int[] reels) {
        List<LineWin> out = new ArrayList<>();
        for (int l = 0; l < LINES; l++) {
            // symbol stays WILD until the first non-wild cell, so a run made only of wilds pays
            // from the wild row of PAYS.
            int symbol = WILD, count = 0;
            long cells = 0;
            for (int col = 0; col < COLS; col++) {
                int c = cell(col, PAYLINES[l][col]);
                int s = reels[c];
                if (s != WILD) {
                    // An id of 9 or more (scatter, chest or orb) ends the run, and so does a
                    // second, different paying symbol. W,3,W,3,5 gives symbol 3 with a count of 4.
                    if (s >= SCATTER || symbol != WILD && s != symbol) {
                        break;
                    }
                    symbol = s;
                }
                count++;
                cells |= 1L << c;
            }
            if (count >= 3) {
                // Four of symbol 3 pay PAYS[3][1] = 45 line bets, which is 45 / 20 = 2.25 total
                // bets.
                out.add(new LineWin(l, symbol, count, PAYS[symbol][count - 3] / LINES, cells));
            }
        }
        return out;
    }

    /**
     * Plays one spin with up to 30 cascades. In the free-spin modes an event may
     * change the landed board first. With {@code series} set, each cascade step is
     * recorded with its board before the collapse; the last step has no wins.
     */
    public static Spin spin(Model model, Mode mode, SplittableRandom rnd, boolean series) {
        int[] reels = new int[CELLS], orbs = new int[CELLS];
        for (int i = 0; i < CELLS; i++) {
            fill(model, mode, reels, orbs, i, rnd);
        }

        Spin result = new Spin();
        // Base spins never roll an event. Sky fires against 0.6 and the Abyss against 0.1.
        if (mode != Mode.BASE && rnd.nextDouble() < (mode == Mode.SKY ? WRATH_CHANCE : RIFT_CHANCE)) {
            result.event = mode == Mode.SKY ? 1 : 2;
            // The copies are taken before any cell changes, so the landed board can be shown ahead
            // of the event.
            result.preEvent = reels.clone();
            result.preEventOrbs = orbs.clone();
            // Wrath strikes 1–4 cells into orbs, a rift turns 2–3 cells wild. Scatters are spared.
            int n = mode == Mode.SKY ? 1 + rnd.nextInt(4) : 2 + rnd.nextInt(2);
            // The tries cap ends the loop even if fewer than n suitable cells turn up, so an event
            // may change fewer cells than n.
            for (int tries = 0; Long.bitCount(result.eventCells) < n && tries < 50; tries++) {
                int c = rnd.nextInt(CELLS);
                if (reels[c] == SCATTER || (result.eventCells & (1L << c)) != 0) {
                    continue;
                }
                result.eventCells |= 1L << c;
                reels[c] = mode == Mode.SKY ? ORB : WILD;
                // A cell turned wild cannot keep an orb value from before, so its entry is
                // cleared.
                orbs[c] = mode == Mode.SKY ? orbValue(mode, rnd) : 0;
            }
        }

        // Thirty cascades bound the loop. If the 30th board still pays, the spin ends on it
        // without a final no-win step.
        for (int cascade = 0; cascade < 30; cascade++) {
            List<LineWin> wins = evaluate(reels);
            // The boards are copied because collapse rewrites reels and orbs in place.
            Step step = series ? new Step(reels.clone(), orbs.clone(), wins) : null;
            if (step != null) {
                result.steps.add(step);
            }
            if (wins.isEmpty()) {
                break;
            }
            double w = 0;
            long removed = 0;
            for (LineWin win : wins) {
                w += win.pay();
                // One cell can lie on several winning lines; it is removed once.
                removed |= win.cells();
            }
            result.lineWin += w;
            result.stepWins.add(w);
            if (step != null) {
                step.removedMask = removed;
                step.win = w;
            }
            // Refills draw from the same mode table, so a cascade can bring in new orbs, scatters
            // or chests.
            collapse(model, mode, reels, orbs, removed, rnd);
        }

        // Scatters, chests and orbs are never removed, so the final board holds all of them.
        for (int i = 0; i < CELLS; i++) {
            if (reels[i] == SCATTER) {
                result.scatters++;
            } else if (reels[i] == CHEST) {
                result.chests++;
            }
            result.orbSum += orbs[i];
        }
        if (result.scatters >= FS_TRIGGER) {
            // Three scatters pay 1 total bet, four pay 4, and five or more pay 20.
            result.scatterWin = SCATTER_PAYS[Math.min(result.scatters, 5) - FS_TRIGGER];
        }
        return result;
    }

    static void collapse(Model model, Mode mode, int[] reels, int[] orbs, long mask, SplittableRandom rnd) {
        for (int col = 0; col < COLS; col++) {
            // Survivors drop to the lowest rows with their orbs, new symbols fill the top.
            int[] kept = new int[ROWS], keptOrbs = new int[ROWS];
            int n = 0;
            for (int row = 0; row < ROWS; row++) {
                int c = cell(col, row);
                if ((mask & (1L << c)) == 0) {
                    kept[n] = reels[c];
                    keptOrbs[n++] = orbs[c];
                }
            }
            // fill is the number of cells removed from this column. If rows 0 and 2 are removed, n
            // = 1: the survivor from row 1 drops to row 2, and rows 0 and 1 get fresh symbols.
            int fill = ROWS - n;
            for (int row = 0; row < ROWS; row++) {
                int c = cell(col, row);
                if (row < fill) {
                    fill(model, mode, reels, orbs, c, rnd);
                } else {
                    reels[c] = kept[row - fill];
                    orbs[c] = keptOrbs[row - fill];
                }
            }
        }
    }

    /** Base-game payout: line wins times the orb sum (when there are orbs) plus scatter pay. */
    public static double baseWin(Spin spin) {
        // With no orbs the factor is 1. Orbs on a spin with no line win add nothing. A lineWin of
        // 0.5 with orbs 2 and 3 pays 0.5 × 5 = 2.5, plus any scatter pay.
        return spin.lineWin * Math.max(1, spin.orbSum) + spin.scatterWin;
    }

    public static int freeSpinsFor(int scatters) {
        // Counts past the end of the table use its last entry, so 7 scatters give 20 spins, the
        // same as 5.
        return FS_FOR_SCATTERS[Math.min(scatters, FS_FOR_SCATTERS.length - 1)];
    }

    /**
     * Free-spin session. The orbs of every paying spin add to the accumulator, which
     * multiplies the line wins of that spin and all later ones.
     */
    public static final class FreeSpins {
        public int left;
        /**
         * acc starts at 0, and Math.max in play keeps the factor at 1 until a paying spin brings
         * orbs.
         */
        public int played, acc;

        public FreeSpins(int left) {
            this.left = left;
        }

        /** Plays one free spin and returns its win before the mode factor. */
        public double play(Spin spin) {
            // left drops before the retrigger check, so played + left counts the current spin
            // once.
            left--;
            played++;
            if (spin.lineWin > 0) {
                acc += spin.orbSum;
            }
            // Three scatters add five spins while the round stays within FS_MAX.
            if (spin.scatters >= FS_TRIGGER && played + left + FS_RETRIGGER <= FS_MAX) {
                left += FS_RETRIGGER;
            }
            // acc already includes this spin's orbs, so a paying spin is multiplied by its own
            // orbs as well.
            return spin.lineWin * Math.max(1, acc) + spin.scatterWin;
        }
    }

    /** 12 shuffled cells: prizes in bets and PICK_EMPTY empty cells (0). */
    public static int[] pickBoard(SplittableRandom rnd) {
        int[] board = new int[12];
        // Cells 0 to PICK_EMPTY − 1 keep 0 as the empty cells, and the rest get drawn prizes.
        for (int i = PICK_EMPTY; i < board.length; i++) {
            board[i] = PICK_VALUES[pick(PICK_W, rnd)];
        }
        // Fisher–Yates shuffle: each position swaps with a uniform choice among itself and the
        // earlier positions, giving every order the same chance.
        for (int i = board.length - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            int t = board[i];
            board[i] = board[j];
            board[j] = t;
        }
        return board;
    }

    /** Extra empty cells the player may open: 1 for three chests, 2 for four, 3 for five or more. */
    public static int pickLivesFor(int chests) {
        // Meaningful only for three chests or more; calibrate passes only 3 to 5.
        return Math.min(chests, 5) - 2;
    }

    /**
     * All parts of the raw return are in total bets per base spin. skyFactor and
     * abyssFactor bring both free-spin modes to the same return.
     */
    public record Calibration(double baseRtp, double pickRtp, double fsRtp, double skyFactor,
                              double abyssFactor, double triggerRate, double pickRate,
                              double hitRate, double buyValue) {
        public double rawRtp() {
            // fsRtp is already the average of the two modes, so the factors are not applied again
            // here.
            return baseRtp + pickRtp + fsRtp;
        }
    }

    /**
     * Simulated calibration. Free-spin sessions and pick rounds are sampled apart
     * from the base spins and weighted by how often each trigger size came up.
     */
    public static Calibration calibrate(Model model, long seed, int spins, int fsSessions, int pickSessions) {
        // One generator serves the base spins and all later sampling, so the same seed and counts
        // reproduce the whole result.
        SplittableRandom rnd = new SplittableRandom(seed);
        double baseWin = 0;
        long hits = 0;
        // Indexed by symbol count, 3 to 5, with 5 collecting any count above.
        long[] fsOutcomes = new long[6], pickOutcomes = new long[6];
        for (int i = 0; i < spins; i++) {
            Spin spin = spin(model, Mode.BASE, rnd, false);
            double win = baseWin(spin);
            baseWin += win;
            if (win > 0) {
                hits++;
            }
            if (spin.scatters >= FS_TRIGGER) {
                fsOutcomes[Math.min(spin.scatters, 5)]++;
            }
            if (spin.chests >= PICK_TRIGGER) {
                pickOutcomes[Math.min(spin.chests, 5)]++;
            }
        }

        double pickRtp = 0, pickP = 0, triggerP = 0;
        double[] fs = new double[2], buy = new double[2];
        // Each trigger size is weighted by how often it occurred. A size that never came up still
        // runs its samples but adds 0.
        for (int n = 3; n <= 5; n++) {
            double p = (double) pickOutcomes[n] / spins;
            pickP += p;
            pickRtp += p * pickMean(pickLivesFor(n), pickSessions, rnd);
            p = (double) fsOutcomes[n] / spins;
            triggerP += p;
            for (int m = 0; m < 2; m++) {
                double mean = fsMean(model, m == 0 ? Mode.SKY : Mode.ABYSS, freeSpinsFor(n), fsSessions, rnd);
                fs[m] += p * mean;
                if (n == FS_TRIGGER) {
                    // The buy value uses the session mean for exactly three scatters, the smallest
                    // trigger.
                    buy[m] = mean;
                }
            }
        }
        // Each mode is scaled to the average of both, so the choice does not change the return.
        double fsRtp = (fs[0] + fs[1]) / 2;
        // Mode means of 4 and 6 give fsRtp 5, so Sky wins are scaled by 1.25 and Abyss wins by
        // 5/6.
        double sky = fsRtp / fs[0], abyss = fsRtp / fs[1];
        return new Calibration(baseWin / spins, pickRtp, fsRtp, sky, abyss, triggerP, pickP,
                (double) hits / spins, (buy[0] * sky + buy[1] * abyss) / 2);
    }

    static double fsMean(Model model, Mode mode, int initial, int samples, SplittableRandom rnd) {
        double total = 0;
        for (int i = 0; i < samples; i++) {
            FreeSpins free = new FreeSpins(initial);
            // Retriggers raise left inside play, so a session can run past its starting count, up
            // to FS_MAX spins.
            while (free.left > 0) {
                total += free.play(spin(model, mode, rnd, false));
            }
        }
        return total / samples;
    }

    static double pickMean(int lives, int samples, SplittableRandom rnd) {
        double total = 0;
        for (int i = 0; i < samples; i++) {
            // The board is shuffled, so opening it in order is a random order of picks.
            int left = lives;
            for (int v : pickBoard(rnd)) {
                if (v > 0) {
                    total += v;
                } else if (left-- == 0) {
                    break;
                }
            }
        }
        return total / samples;
    }

}
