/*
 * Runs the server side of three arcade games. recalibrate simulates each game on a daemon thread
 * with fixed seeds and publishes a Tuning snapshot. handle reads that snapshot to price and play a
 * request: it checks the open menu, session state, bet index and credits, then plays the game in
 * full through FlightMath, FrontMath or BobrMath. It caps the win, books cost and win into the
 * session and server counters, and sends the result tag back. Until the first calibration
 * finishes, handle refuses every request and buyPrice returns 0.
 */
package ru.zentedex.slots.arcade;

import java.security.SecureRandom;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.casino.Audit;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;

/** Server side of the three arcade titles. */
public final class ArcadeService {

    /** Game ids and the actions that start them. */
    public static final int GAME_FLIGHT = 2, GAME_FRONT = 3, GAME_BOBR = 4;
    /**
     * Action codes from the client map one to one onto the game ids above, in the switch in
     * handle.
     */
    public static final int ACT_FLIGHT = 20, ACT_FRONT = 21, ACT_BOBR = 22;
    /** Flags packed into the bet index: front side (bit 8) and bonus-buy (bit 9). */
    public static final int SIDE_FLAG = 1 << 8, BUY_FLAG = 1 << 9;

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private ArcadeService() {}

    /**
     * Fixed seed for the calibration simulations, so every recalibration measures the same
     * sequences; offsets from it give each game and front side its own stream.
     */
    private static final long SEED = 20261030L;

    /** Game randomness, seeded from SecureRandom. */
    private static final SplittableRandom RNG = new SplittableRandom(new SecureRandom().nextLong());

    /** Calibrated values; the front arrays are indexed by side. */
    public record Tuning(double landChance, double[] frontScale, double[] frontBuy, double bobrScale, double bobrBuy) {}
    /**
     * Written by the calibration thread and read on the server thread, so it is volatile; null
     * until the first calibration completes.
     */
    private static volatile Tuning tuning;
    public static Tuning tuning() { return tuning; }

    /**
     * Reads the configured RTP on the calling thread, then runs the long simulations off-thread
     * and swaps in a new Tuning in one assignment.
     */
    public static void recalibrate() {
        double rtp = SlotsConfig.RTP.get();
        Thread worker = new Thread(() -> {
            long timer = System.currentTimeMillis();
            // the odds are fixed, so the flight lands only this share of the time
            double landChance = Math.min(0.95, rtp / FlightMath.meanMultiplier(SEED, 1_000_000));
            double[] frontScale = new double[2];
            double[] frontBuy = new double[2];
            for (int side = 0; side < 2; side++) {
                FrontMath.Calibration c = FrontMath.calibrate(side, SEED + 1 + side, 600_000, 12_000);
                // Scales pays so base play plus free spins returns the RTP; the measured raw
                // return is per 1.00 bet.
                frontScale[side] = rtp / c.raw();
                // Buy price in bets is the expected bonus payout divided by RTP, so a bought bonus
                // also returns the RTP: mean 80 at scale 1.2 and RTP 0.96 gives 100 bets.
                frontBuy[side] = c.fsMean() * frontScale[side] / rtp;
            }
            BobrMath.Calibration cb = BobrMath.calibrate(SEED + 5, 300_000, 6_000);
            double bobrScale = rtp / cb.raw();
            tuning = new Tuning(landChance, frontScale, frontBuy, bobrScale, cb.fsMean() * bobrScale / rtp);
            WsSlots.LOGGER.info("Arcade games calibrated in {} ms: flight land {}, front scale {}/{} buy {}/{}, bobr scale {} buy {}",
                    System.currentTimeMillis() - timer, String.format("%.3f", landChance),
                    String.format("%.4f", frontScale[0]), String.format("%.4f", frontScale[1]),
                    String.format("%.1f", frontBuy[0]), String.format("%.1f", frontBuy[1]),
                    String.format("%.4f", bobrScale), String.format("%.1f", tuning.bobrBuy()));
        }, "wsslots-arcade-calibration");
        // A daemon thread does not keep the server process alive if calibration is still running
        // at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /** Bonus-buy price for the bet, or 0 when buying is off or the games are not calibrated yet. */
    public static long buyPrice(int game, int side, long bet) {
        // Copies the field once so the null check and the read use the same snapshot.
        Tuning t = tuning;
        if (t == null || !SlotsConfig.BUY_BONUS.get()) return 0;
        // Never cheaper than one bet: a bobr price of 100.4 on a bet of 50 rounds to 5020.
        return Math.max(bet, Math.round((game == GAME_FRONT ? t.frontBuy[side] : t.bobrBuy) * bet));
    }

    /** Adds the arcade tuning and settings to the state sent to the client. */
    public static void addState(CompoundTag out) {
        Tuning t = tuning;
        CompoundTag a = new CompoundTag();
        // The client can tell from this flag whether the values below are present.
        a.putBoolean("ready", t != null);
        if (t != null) {
            a.putDouble("frontBuy0", t.frontBuy()[0]);
            a.putDouble("frontBuy1", t.frontBuy()[1]);
            a.putDouble("bobrBuy", t.bobrBuy());
            a.putDouble("frontScale0", t.frontScale()[0]);
            a.putDouble("frontScale1", t.frontScale()[1]);
            a.putDouble("bobrScale", t.bobrScale());
        }
        a.putBoolean("buyOn", SlotsConfig.BUY_BONUS.get());
        a.putInt("maxWin", SlotsConfig.MAX_WIN.get());
        out.put("arcade", a);
    }

    /**
     * The bits carry the bet index in the low 8 bits plus SIDE_FLAG and BUY_FLAG; 0x305 means bet
     * index 5, front side 1, buying.
     */
    public static void handle(ServerPlayer player, int action, int bits) {
        if (!(player.containerMenu instanceof SlotMenu menu) || !menu.casino
                || !menu.stillValid(player) || !SlotService.mayUse(player, menu.pos)) return;
        Tuning t = tuning;
        if (t == null) {
            SlotService.sendMessage(player, "message.wsslots.calibrating");
            return;
        }
        // Each rejection is checked before anything is charged.
        if (SlotService.throttled(player)) return;

        CompoundTag s = SlotService.session(player);
        if (s.getInt("state") != SlotService.IDLE) {
            SlotService.sendMessage(player, "message.wsslots.finish_bonus");
            return;
        }
        var bets = SlotService.bets();
        // An index past the list clamps to the last bet, so a bad index never throws.
        long bet = bets.get(Math.max(0, Math.min(bits & 0xFF, bets.size() - 1)));
        int side = (bits & SIDE_FLAG) != 0 ? 1 : 0;
        // the flight has no bonus to buy
        boolean buy = (bits & BUY_FLAG) != 0 && action != ACT_FLIGHT;
        int game = switch (action) {
            case ACT_FLIGHT -> GAME_FLIGHT;
            case ACT_FRONT -> GAME_FRONT;
            case ACT_BOBR -> GAME_BOBR;
            default -> -1;
        };
        if (game < 0) return;
        long cost = buy ? buyPrice(game, side, bet) : bet;
        // A zero price means buying is switched off, so the request is dropped silently.
        if (cost <= 0) return;
        if (s.getLong("credits") < cost) {
            SlotService.sendMessage(player, "message.wsslots.no_credits");
            return;
        }

        CompoundTag reply = new CompoundTag();
        // Limits are checked against the full cost before the game is played; on refusal nothing
        // is charged.
        if (!SlotService.checkLimits(player, s, cost, reply)) return;

        CompoundTag result = new CompoundTag();
        long win = switch (game) {
            case GAME_FLIGHT -> flight(t, bet, result);
            case GAME_FRONT -> front(t, side, buy, bet, result);
            default -> bobr(t, buy, bet, result);
        };

        // the payout is capped at max_win times the bet
        long max = bet * SlotsConfig.MAX_WIN.get();
        if (win > max) {
            win = max;
            result.putBoolean("capped", true);
        }

        result.putInt("game", game);
        result.putLong("bet", bet);
        result.putLong("cost", cost);
        result.putLong("win", win);
        result.putBoolean("buy", buy);
        result.putInt("side", side);

        // Cost and win are booked together in one session save, so a spin cannot be charged
        // without its payout.
        long credits = s.getLong("credits") - cost + win;
        s.putLong("credits", credits);
        s.putLong("bet", bet);
        s.putLong("dayBet", s.getLong("dayBet") + cost);
        s.putLong("dayWon", s.getLong("dayWon") + win);
        SlotService.save(player, s);
        SlotService.SPINS.incrementAndGet();
        SlotService.WAGERED.addAndGet(cost);
        SlotService.PAID.addAndGet(win);

        Audit.log(player, "spin", (game == GAME_FLIGHT ? "flight"
                : game == GAME_FRONT ? "front" + side : "bobr") + (buy ? "+buy" : "")
                + " cost=" + cost + " win=" + win, credits);
        SlotService.bigWin(player, menu.pos, game, win, cost, "");
        CasinoService.showArcade(player, menu.pos, game, win, cost);

        reply.put("arcadeResult", result);
        SlotService.sendState(player, reply);
    }

    /**
     * The server plays the whole flight out and sends every event, so the
     * client only shows numbers that are already decided.
     */
    private static long flight(Tuning t, long bet, CompoundTag out) {
        // The shared RNG decides both the events and the landing here; the land chance comes from
        // calibration.
        FlightMath.Flight f = FlightMath.fly(RNG, t.landChance());
        ListTag ev = new ListTag();
        for (FlightMath.Event e : f.events()) {
            // Each event goes out as kind, value and the multiplier after it in tenths, so 3.7 is
            // sent as 37.
            ev.add(new IntArrayTag(new int[]{e.kind(), e.value(), (int) Math.round(e.after() * 10)}));
        }
        out.put("events", ev);
        out.putBoolean("landed", f.landed());
        out.putInt("mult10", (int) Math.round(f.multiplier() * 10));
        out.putLong("seed", RNG.nextLong());
        // A crashed flight pays nothing whatever its multiplier; a landed 3.7 on a bet of 20 pays
        // 74.
        return f.landed() ? Math.round(f.multiplier() * bet) : 0;
    }

    private static long front(Tuning t, int side, boolean buy, long bet, CompoundTag out) {
        // One pay unit in credits: the table pay times the calibrated scale for this side and the
        // bet.
        double unit = t.frontScale[side] * bet;
        long payout = 0;
        FrontMath.Spin base = null;
        if (!buy) {
            base = FrontMath.spin(side, false, null, RNG);
            CompoundTag baseView = frontTag(base, unit);
            payout += baseView.getLong("win");
            out.put("base", baseView);
        }
        // a bought bonus deals its ten straight away; a natural one has picked its count
        int spins = buy ? 10 : FrontMath.freeSpinsFor(base.scatters);
        if (spins > 0) {
            ListTag fs = new ListTag();
            long fsWin = 0;
            // Every free spin is sent for replay, and its rounded credit win adds to the bonus
            // total.
            for (FrontMath.Spin s : FrontMath.freeSpins(side, spins, RNG)) {
                CompoundTag view = frontTag(s, unit);
                fsWin += view.getLong("win");
                fs.add(view);
            }
            out.put("fs", fs);
            out.putInt("fsSpins", spins);
            out.putLong("fsTotal", fsWin);
            payout += fsWin;
        }
        return payout;
    }

    private static CompoundTag frontTag(FrontMath.Spin s, double unit) {
        CompoundTag c = new CompoundTag();
        c.putIntArray("g", s.grid);
        c.putIntArray("w", s.wild);
        int freshBits = 0;
        // Packs one bit per column, bit r set when column r is marked fresh.
        for (int r = 0; r < FrontMath.COLS; r++) if (s.fresh[r]) freshBits |= 1 << r;
        c.putInt("f", freshBits);
        ListTag wins = new ListTag();
        long total = 0;
        for (FrontMath.LineWin w : s.wins) {
            // Each line is rounded to credits on its own, and the total is the sum of those
            // rounded amounts.
            long amount = SlotService.round(w.pay() * unit);
            total += amount;
            wins.add(new IntArrayTag(new int[]{w.line(), w.symbol(), w.count(), w.cells(), w.mult(),
                    (int) Math.min(Integer.MAX_VALUE, amount)}));
        }
        c.put("wins", wins);
        c.putLong("win", total);
        c.putInt("sc", s.scatters);
        return c;
    }

    private static long bobr(Tuning t, boolean buy, long bet, CompoundTag out) {
        // Same unit as in front, but with the single bobr scale that has no side.
        double unit = t.bobrScale * bet;
        long payout = 0;
        BobrMath.Spin base = null;
        if (!buy) {
            base = BobrMath.spin(false, 0, RNG);
            CompoundTag baseView = bobrTag(base, unit);
            payout += baseView.getLong("win");
            out.put("base", baseView);
        }
        // Same flow as front: a bought bonus starts at ten free spins, a natural one gets the
        // count its scatters earned.
        int spins = buy ? 10 : BobrMath.freeSpinsFor(base.scatters);
        if (spins > 0) {
            ListTag fs = new ListTag();
            long fsWin = 0;
            for (BobrMath.Spin s : BobrMath.freeSpins(spins, RNG)) {
                CompoundTag view = bobrTag(s, unit);
                fsWin += view.getLong("win");
                fs.add(view);
            }
            out.put("fs", fs);
            out.putInt("fsSpins", spins);
            out.putLong("fsTotal", fsWin);
            payout += fsWin;
        }
        return payout;
    }

    private static CompoundTag bobrTag(BobrMath.Spin s, double unit) {
        CompoundTag out = new CompoundTag();
        ListTag steps = new ListTag();
        for (BobrMath.Step st : s.steps) {
            CompoundTag c = new CompoundTag();
            c.putIntArray("g", st.grid);
            c.putIntArray("b", st.bombs);
            c.putLong("rm", st.removed);
            // Step wins are shown as unrounded credit values; only the spin total below is
            // rounded.
            c.putDouble("sw", st.win * unit);
            steps.add(c);
        }
        out.put("steps", steps);
        out.putInt("bombs", s.bombSum);
        out.putInt("meter0", s.meterBefore);
        out.putInt("meter1", s.meterAfter);
        out.putDouble("baseWin", s.baseWin * unit);
        // The spin win already includes the bomb multiplier, so it is rounded once here; a zero
        // win skips rounding.
        out.putLong("win", s.win > 0 ? SlotService.round(s.win * unit) : 0);
        out.putInt("sc", s.scatters);
        return out;
    }
}
