package ru.zentedex.slots.casino;

import java.util.Arrays;
import java.util.SplittableRandom;

/**
 * The board game's rules and odds. A round throws two dice {@link #THROWS} times, each throw moving the token
 * forward 2-12 squares around the board and paying whatever square it lands on.
 */
public final class BoardMath {

    /** Marker values: a square that draws its prize from a weighted table. */
    public static final int CHANCE = -1;
    /**
     * Markers are negative so they can't match any real payout, since all payouts are zero or
     * more.
     */
    public static final int CHEST = -2;

    /** Payout of each board square. */
    public static final double[] SQUARES = {
        0.5, 0.0, 0.1, CHANCE, 0.0, 0.2,
        0.0, 0.3, 0.1, CHEST, 0.0, 0.1,
        0.5, 0.0, 0.2, 0.0, CHANCE, 0.3,
        0.0, 0.1, CHEST, 0.0, 2.0, 0.0
    };

    public static final int SIZE = SQUARES.length;

    /** Throws per round. */
    public static final int THROWS = 3;

    /** Extra throws a round may earn on top of {@link #THROWS} by rolling doubles. */
    public static final int MAX_EXTRA = 2;

    /** Paid for passing the start. */
    public static final double START_BONUS = 0.0;

    /** Chance cards — heavy on nothing. */
    static final double[] CHANCE_VALUES = {0.0, 0.2, 0.5, 1.0, 2.0, 5.0};
    static final double[] CHANCE_WEIGHTS = {45.0, 20.0, 15.0, 12.0, 6.0, 2.0};

    /** Community chest prizes and weights. */
    static final double[] CHEST_VALUES = {0.2, 0.5, 1.0, 2.0, 5.0, 20.0};
    static final double[] CHEST_WEIGHTS = {35.0, 30.0, 20.0, 10.0, 4.0, 1.0};

    /**
     * One round: the two dice and resulting square of every throw, the payout of each landing, the number of
     * start passes, the total and the square the token ends on.
     */
    public record Round(int[] dice, int[] squares, double[] values, int passes, double total, int endSquare) {
    }

    private BoardMath() {
    }

    /**
     * Plays one round starting from {@code startSquare}. Each throw moves 2-12 squares and pays the square it
     * lands on; passing or landing on the start also pays {@link #START_BONUS}. A rolled double earns an extra
     * throw, up to {@link #MAX_EXTRA}.
     */
    public static Round play(int startSquare, SplittableRandom random) {
        int throwsLeft = THROWS;
        int extras = 0;
        int square = startSquare;
        int passes = 0;
        // Room for every possible throw, two dice each: (3 + 2) * 2 = 10 entries.
        int[] dice = new int[THROWS * 2 + MAX_EXTRA * 2];
        // At most THROWS + MAX_EXTRA = 5 landings per round.
        int[] squares = new int[throwsLeft + MAX_EXTRA];
        double[] values = new double[squares.length];
        int thrown = 0;
        double total = 0;

        while (throwsLeft > 0) {
            int d1 = 1 + random.nextInt(6);
            int d2 = 1 + random.nextInt(6);
            dice[thrown * 2] = d1;
            dice[thrown * 2 + 1] = d2;
            int moved = square + d1 + d2;
            // Landing exactly on SIZE also counts as a pass. From square 23 the farthest move is
            // 23 + 12 = 35, so one throw passes the start at most once.
            if (moved >= SIZE) {
                passes++;
                total += START_BONUS;
            }
            // For example, square 20 plus a 7 gives 27 % 24 = 3.
            square = moved % SIZE;

            double prize = SQUARES[square];
            // The -1.0 and -2.0 markers are stored exactly, so == matches them reliably.
            if (prize == CHANCE) {
                prize = pick(CHANCE_VALUES, CHANCE_WEIGHTS, random);
            } else if (prize == CHEST) {
                prize = pick(CHEST_VALUES, CHEST_WEIGHTS, random);
            }
            squares[thrown] = square;
            values[thrown] = prize;
            total += prize;

            thrown++;
            throwsLeft--;

            // A double earns another throw, within the cap.
            if (d1 == d2 && extras < MAX_EXTRA) {
                extras++;
                throwsLeft++;
            }
        }
        // Trim the buffers to the throws actually made.
        return new Round(Arrays.copyOf(dice, thrown * 2), Arrays.copyOf(squares, thrown),
                Arrays.copyOf(values, thrown), passes, total, square);
    }

    /** Mean payout of one round, averaged over {@code rounds} simulated rounds played one after another, each
     *  starting where the previous one ended. */
    public static double meanRound(long seed, int rounds) {
        SplittableRandom random = new SplittableRandom(seed);
        int square = 0;
        double total = 0;
        for (int i = 0; i < rounds; i++) {
            Round round = play(square, random);
            total += round.total();
            square = round.endSquare();
        }
        // With rounds = 0 this returns NaN (0 / 0).
        return total / rounds;
    }

    /** Weighted draw from a parallel values/weights table. */
    static double pick(double[] values, double[] weights, SplittableRandom random) {
        double sum = 0;
        for (double weight : weights) {
            sum += weight;
        }
        // roll lies in [0, sum). With the chance weights, sum = 100 and a roll of 50 goes past 45
        // to 5, which is below 20, so it pays 0.2.
        double roll = random.nextDouble() * sum;
        for (int i = 0; i < values.length; i++) {
            if (roll < weights[i]) {
                return values[i];
            }
            roll -= weights[i];
        }
        // Reached only if rounding leaves roll at or past the last weight.
        return values[values.length - 1];
    }
}
