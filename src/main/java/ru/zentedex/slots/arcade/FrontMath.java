package ru.zentedex.slots.arcade;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * Математика автомата: 5 барабанов × 4 ряда, 20 фиксированных линий,
 * выигрыши по линиям слева направо, Wild занимает весь барабан и несёт
 * множитель.
 */
public final class FrontMath {
    private FrontMath() {}

    /**
     * The reel count and row count fix the grid size and the cell layout used by cell().
     */
    public static final int COLS = 5;
    public static final int ROWS = 4;
    public static final int CELLS = COLS * ROWS;
    public static final int LINES = 20;
    /** Индекс клетки в grid: c * ROWS + r (c барабан, r ряд). */
    public static int cell(int c, int r) { return c * ROWS + r; }

    public static final int WILD = 0, SCATTER = 1;
    public static final int SYMBOLS = 12, TANKS = 0, AIR = 1;

    /** 20 линий: ряд линии на каждом из 5 барабанов. */
    public static final int[][] PAYLINES = {
        {1,1,1,1,1},{2,2,2,2,2},{0,0,0,0,0},{3,3,3,3,3},{0,1,2,1,0},
        {3,2,1,2,3},{1,0,0,0,1},{2,3,3,3,2},{0,1,1,1,0},{3,2,2,2,3},
        {1,2,3,2,1},{2,1,0,1,2},{1,1,0,1,1},{2,2,3,2,2},{0,0,1,0,0},
        {3,3,2,3,3},{1,2,2,2,1},{2,1,1,1,2},{0,1,0,1,0},{3,2,3,2,3}
    };

    /** Выплаты ×ставка: [3,4,5 в ряд]. Символы: 0 Wild, 1 Scatter (не платит
     *  по линиям), 2-11 — остальные фигуры. */
    static final double[][] PAYS = {
        {1,5,10},{0,0,0},{1,5,10},{0.5,2.5,5},{0.5,2.5,5},
        {0.25,1.25,2.5},{0.25,1.25,2.5},{0.05,0.25,0.5},{0.05,0.25,0.5},
        {0.05,0.25,0.5},{0.05,0.25,0.5},{0.05,0.25,0.5}
    };
    /** Веса фигур (индексы 2..11). */
    static final double[] WEIGHTS = {0,0,3,4,4.5,5.5,6,9,9.5,10,10.5,11};
    /**
     * The Scatter share of the draw. Total weight is 1.6 + 73 = 74.6, so each cell is a Scatter
     * with chance 1.6/74.6, about 2.1%.
     */
    static final double SCATTER_W = 1.6;

    /** Шанс Wild-барабана за спин (base / free). [0]=tier1, [1]=tier2. */
    static final double[] WILD_CHANCE = {0.06, 0.035};
    static final double[] WILD_CHANCE_FS = {0.032, 0.020};
    static final int[][] WILD_MULTS = {{2,3,5,10,25},{5,10,25,50,100}};
    static final double[][] WILD_MULT_W = {
        {40,30,18,9,3},{40,28,18,10,4}
    };

    /** Спин: grid[cell] — символ, wild[c] — множитель Wild-барабана (0 — нет),
     *  fresh[c] — Wild выпал в этом спине, wins — выигрышные линии. */
    public static final class Spin {
        public final int[] grid = new int[CELLS];
        public final int[] wild = new int[COLS];
        public final boolean[] fresh = new boolean[COLS];
        public final List<LineWin> wins = new ArrayList<>();
        public double win;
        public int scatters;
    }

    /** Выигрышная линия: cells — битовая маска клеток, вошедших в линию. */
    public record LineWin(int line, int symbol, int count, double pay,
                          int mult, int cells) {}

    static int pickSymbol(SplittableRandom r) {
        double total = SCATTER_W;
        for (double w : WEIGHTS) total += w;
        // Values below zero are the Scatter slice. Wild has weight 0 and is never drawn here; it
        // only comes from a Wild reel.
        double x = r.nextDouble() * total - SCATTER_W;
        if (x < 0) return SCATTER;
        for (int s = 2; s < SYMBOLS; s++) {
            x -= WEIGHTS[s];
            if (x < 0) return s;
        }
        // This is reached only when rounding leaves x at or just above zero after the last weight.
        return SYMBOLS - 1;
    }

    static int wildMult(int tier, SplittableRandom r) {
        double total = 0;
        for (double w : WILD_MULT_W[tier]) total += w;
        double x = r.nextDouble() * total;
        for (int i = 0; i < WILD_MULTS[tier].length; i++) {
            x -= WILD_MULT_W[tier][i];
            if (x < 0) return WILD_MULTS[tier][i];
        }
        // Rounding fallback: the first, lowest multiplier is returned.
        return WILD_MULTS[tier][0];
    }

    /**
     * Спин. carried — массив множителей вайлд-барабанов, переживающий
     * спин (фриспины хранят в нём накопленное); в обычной игре — null.
     */
    public static Spin spin(int tier, boolean freeSpin, int[] carried,
                            SplittableRandom r) {
        Spin s = new Spin();
        for (int c = 0; c < COLS; c++) {
            // не больше одного Scatter на барабан — повторный заменяется символом 11
            int scatterRow = -1;
            for (int row = 0; row < ROWS; row++) {
                int sym = pickSymbol(r);
                if (sym == SCATTER && scatterRow >= 0) sym = SYMBOLS - 1;
                if (sym == SCATTER) scatterRow = row;
                s.grid[cell(c, row)] = sym;
            }
            int prev = carried != null ? carried[c] : 0;
            // Reel 0 never gets a fresh Wild.
            if (c > 0 && r.nextDouble() < (freeSpin ? WILD_CHANCE_FS[tier] : WILD_CHANCE[tier])) {
                int m = wildMult(tier, r);
                // A new Wild on a reel that already carries one adds to it, e.g. carried 5 plus a
                // drawn 10 gives 15.
                s.wild[c] = prev > 0 ? prev + m : m;
                s.fresh[c] = true;
            } else {
                s.wild[c] = prev; // переносящийся вайлд-барабан держится
            }
            // Writing back into carried is how free spins keep multipliers from one spin to the
            // next.
            if (carried != null) carried[c] = s.wild[c];
            // A Wild reel overwrites all four cells, including a Scatter drawn there.
            if (s.wild[c] > 0)
                for (int row = 0; row < ROWS; row++) s.grid[cell(c, row)] = WILD;
        }
        // Counted after the Wild overwrite, so Scatters under a Wild reel don't count. One per
        // reel caps this at 5.
        for (int i = 0; i < CELLS; i++) if (s.grid[i] == SCATTER) s.scatters++;
        evaluate(s);
        return s;
    }

    /** Линии: ведущий символ = первый не-вайлд слева; Scatter обрывает линию;
     *  множители вайлд-барабанов линии складываются (минимум 1). Линия из
     *  одних вайлдов платит по PAYS[0]. */
    static void evaluate(Spin s) {
        for (int li = 0; li < LINES; li++) {
            int[] ln = PAYLINES[li];
            int lead = -1, n = 0, mult = 0, mask = 0;
            for (int c = 0; c < COLS; c++) {
                int sym = s.grid[cell(c, ln[c])];
                if (sym == SCATTER) break;
                if (sym == WILD) mult += s.wild[c];
                else if (lead < 0) lead = sym;
                else if (sym != lead) break;
                n++;
                // Cell indices run from 0 to 19, so the mask fits in an int.
                mask |= 1 << cell(c, ln[c]);
            }
            if (n < 3) continue;
            int sym = lead < 0 ? WILD : lead;
            // Without Wilds the multiplier is 1. Example: four of symbol 2 with Wild reels of 2
            // and 3 on the line pays 5 × 5 = 25.
            double pay = PAYS[sym][n - 3] * Math.max(1, mult);
            if (pay > 0) {
                s.wins.add(new LineWin(li, sym, n, pay, Math.max(1, mult), mask));
                s.win += pay;
            }
        }
    }

    /** Число фриспинов по числу Scatter. */
    public static int freeSpinsFor(int scatters) {
        // 3 Scatters give 10, 4 give 12, 5 or more give 15, and fewer give 0.
        return scatters >= 5 ? 15 : scatters == 4 ? 12 : scatters == 3 ? 10 : 0;
    }

    /**
     * Фриспины: спин с тремя и более Scatter даёт ещё +5, множители
     * вайлд-барабанов переносятся. Серия ограничена 60 спинами.
     */
    public static List<Spin> freeSpins(int tier, int starting, SplittableRandom r) {
        List<Spin> out = new ArrayList<>();
        // Every series starts with no multipliers, so Wild reels carry only within one series.
        int[] carried = new int[COLS];
        int left = starting;
        // The 60-spin cap stops the series even when retriggers leave spins remaining.
        while (left > 0 && out.size() < 60) {
            Spin s = spin(tier, true, carried, r);
            out.add(s);
            left--;
            if (s.scatters >= 3) left += 5;
        }
        return out;
    }

    /**
     * Калибровка методом Монте-Карло: средний выигрыш базового спина,
     * средний выигрыш серии фриспинов и шанс запуска фриспинов.
     * raw() — итоговая отдача на ставку.
     */
    public record Calibration(double baseRtp, double fsMean, double fsChance) {
        /**
         * Both terms are in stakes. Example: 0.6 + 0.01 × 20 = 0.8.
         */
        public double raw() { return baseRtp + fsChance * fsMean; }
    }

    public static Calibration calibrate(int tier, long seed, int baseSpins, int fsSessions) {
        SplittableRandom r = new SplittableRandom(seed);
        double baseWin = 0;
        int fsTriggers = 0;
        for (int i = 0; i < baseSpins; i++) {
            Spin s = spin(tier, false, null, r);
            baseWin += s.win;
            // The trigger threshold matches freeSpinsFor: 3 or more Scatters.
            if (s.scatters >= 3) fsTriggers++;
        }
        double fsTotal = 0;
        for (int i = 0; i < fsSessions; i++)
            // серия начинается как от 3 Scatter, с шансом 0.12 — как от 4
            for (Spin s : freeSpins(tier, freeSpinsFor(3 + (r.nextDouble() < 0.12 ? 1 : 0)), r))
                fsTotal += s.win;
        // When baseSpins or fsSessions is zero, the matching averages are NaN.
        return new Calibration(baseWin / baseSpins, fsTotal / fsSessions,
            fsTriggers / (double) baseSpins);
    }
}
