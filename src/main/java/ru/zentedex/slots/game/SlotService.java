package ru.zentedex.slots.game;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.block.SlotMachineBlockEntity;
import ru.zentedex.slots.casino.Audit;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.UpdatePayload;

/**
 * Server authority for the slot block. All gameplay state lives in the player's session
 * (persistent attachment {@link WsSlots#SESSION}). The client never names a symbol or a
 * win amount: it sends actions and the server answers with an {@link UpdatePayload}
 * describing the spin that actually happened.
 */
public final class SlotService {
    // Session states.
    public static final int IDLE = 0, CHOOSE = 1, FREE_SPINS = 2, PICK = 3;
    // Client -> server actions.
    public static final int ACT_SPIN = 0, ACT_CHOOSE = 1, ACT_PICK = 2, ACT_CASHOUT = 3, ACT_BUY = 4, ACT_GAME = 5,
            ACT_OWNER_WITHDRAW = 6;

    /** Games; {@link #ANTE_FLAG} marks an ante spin in the spin argument. */
    public static final int GAME_SKY = 0, GAME_PEARL = 1, ANTE_FLAG = 256;

    /**
     * Eight blocks, squared so it compares with distanceToSqr without a square root.
     */
    private static final double MAX_DISTANCE_SQR = 8.0 * 8.0;
    private static final long SEED = 20261028L;
    /** A pause this long resets the session timer for the next play reminder. */
    private static final long REMINDER_IDLE_RESET_MS = 10 * 60_000L;

    /**
     * scale multiplies the model's raw payout, in bets, into the payout for this game and ante
     * setting.
     */
    public record GameTuning(SlotMath.Calibration calibration, double scale) {}

    /**
     * One calibration per game and ante setting. Index 0 — normal bet, index 1 — ante.
     */
    public record Tuning(SlotMath.Volatility volatility, double rtp, SlotMath.Model[] sky,
                         PearlMath.Model[] pearl, GameTuning[][] games) {
        public GameTuning of(int game, boolean ante) {
            return games[game][ante ? 1 : 0];
        }
    }

    /**
     * Null until the first calibration finishes, and spins are refused until then. It is replaced
     * whole, never changed in place.
     */
    private static volatile Tuning tuning;

    // Seeded from SecureRandom so that outcomes cannot be predicted from earlier spins.
    private static final SplittableRandom RNG = new SplittableRandom(new SecureRandom().nextLong());
    /**
     * Server tick of each player's last accepted spin or buy.
     */
    private static final Map<UUID, Long> LAST_SPIN = new HashMap<>();
    public static final AtomicLong SPINS = new AtomicLong();
    public static final AtomicLong WAGERED = new AtomicLong();
    public static final AtomicLong PAID = new AtomicLong();

    public static Tuning tuning() {
        return tuning;
    }

    public static void recalibrate() {
        // Config is read on the calling thread; the worker only sees these two values.
        double rtp = SlotsConfig.RTP.get();
        SlotMath.Volatility volatility = SlotsConfig.VOLATILITY.get();
        Thread thread = new Thread(() -> {
            long t0 = System.currentTimeMillis();
            SlotMath.Model[] skyModels = {SlotMath.Model.of(volatility, false), SlotMath.Model.of(volatility, true)};
            PearlMath.Model[] pearlModels = {PearlMath.Model.of(volatility, false), PearlMath.Model.of(volatility, true)};
            GameTuning[][] games = new GameTuning[2][2];
            for (int ante = 0; ante < 2; ante++) {
                // The ante costs a quarter more, so it is calibrated to return a quarter
                // more per bet.
                double share = ante == 1 ? 1.25 : 1.0;
                // Fixed seeds make the calibration repeat exactly for the same settings. The Pearl
                // runs use their own seeds, so the two games do not share a random stream.
                SlotMath.Calibration sky = SlotMath.calibrate(skyModels[ante], SEED + ante, 1_000_000, 4_000, 20_000);
                // The scale turns the model's raw return into the target. With a target of 0.96
                // and a raw return of 1.2 the scale is 0.8; the ante run gets 0.96 × 1.25 / 1.2 =
                // 1.0.
                games[GAME_SKY][ante] = new GameTuning(sky, rtp * share / sky.rawRtp());
                SlotMath.Calibration pearl = PearlMath.calibrate(pearlModels[ante], SEED + 10 + ante, 1_000_000, 4_000);
                games[GAME_PEARL][ante] = new GameTuning(pearl, rtp * share / pearl.rawRtp());
            }
            // The tuning is published in one write of the volatile field, so readers see either no
            // tuning or a complete one.
            tuning = new Tuning(volatility, rtp, skyModels, pearlModels, games);
            WsSlots.LOGGER.info("Slot machine calibrated in {} ms: volatility {}, target {}, scale sky {} / pearl {}",
                    System.currentTimeMillis() - t0, volatility, rtp,
                    String.format("%.4f", games[GAME_SKY][0].scale()), String.format("%.4f", games[GAME_PEARL][0].scale()));
        }, "wsslots-calibration");
        thread.setDaemon(true);
        thread.start();
    }

    // --- access ------------------------------------------------------------

    /**
     * May the player trade at this machine right now? Distance, loaded chunks, build
     * rights and claims through the standard {@link PlayerInteractEvent.RightClickBlock}
     * check.
     */
    public static boolean mayUse(ServerPlayer player, BlockPos pos) {
        if (!player.level().isLoaded(pos)) return false;
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_DISTANCE_SQR) return false;
        if (!player.mayBuild() || !player.level().mayInteract(player, pos)) return false;
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event =
                CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        // The event lets claim and protection handlers refuse use; a use-block result of FALSE
        // refuses as well.
        return !event.isCanceled() && event.getUseBlock() != TriState.FALSE;
    }

    /** Is someone already playing this machine? Matched by the opened menu, not the session. */
    public static ServerPlayer userAt(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : level.players()) {
            // Returns the first player whose open menu is at this position.
            if (player.containerMenu instanceof SlotMenu menu && menu.pos.equals(pos)) return player;
        }
        return null;
    }

    /** The open menu, if it is a still-valid slot menu at a usable machine. */
    private static SlotMenu openMenu(ServerPlayer player) {
        if (!(player.containerMenu instanceof SlotMenu menu)) return null;
        if (!menu.stillValid(player) || !mayUse(player, menu.pos)) return null;
        return menu;
    }

    private static SlotMachineBlockEntity machine(ServerPlayer player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof SlotMachineBlockEntity be ? be : null;
    }

    private static boolean house(SlotMachineBlockEntity be) {
        // A missing block entity is treated as a house machine.
        return be == null || be.isHouse();
    }

    /** House machines pay the jackpot share out of their regular return; owned machines keep it whole. */
    private static double machineFactor(boolean house, Tuning t) {
        // With a target of 0.96 and a jackpot share of 0.02, a house machine scales wins by 0.94 /
        // 0.96 ≈ 0.979.
        return house ? (t.rtp() - SlotsConfig.jackpotShare()) / t.rtp() : 1.0;
    }

    // --- session (persistent data attachment) --------------------------------

    public static CompoundTag session(ServerPlayer player) {
        return player.getData(WsSlots.SESSION);
    }

    public static void save(ServerPlayer player, CompoundTag tag) {
        player.setData(WsSlots.SESSION, tag);
    }

    // --- progress and bets ---------------------------------------------------

    /** Level for the accumulated wager. Each level costs more than the one before. */
    public static int level(long xp) {
        // Levels grow quadratically. With LEVEL_XP 100, xp 0–99 is level 1, 100–399 level 2 and
        // 400–899 level 3. Negative xp counts as 0.
        return (int) Math.floor(Math.sqrt((double) Math.max(0, xp) / SlotsConfig.LEVEL_XP.get())) + 1;
    }

    public static long levelStart(int level) {
        long unit = SlotsConfig.LEVEL_XP.get();
        // This is the inverse of level(): level 3 starts at unit × 4, which is 400 with a unit of
        // 100.
        return unit * (level - 1) * (level - 1);
    }

    public static List<Long> bets() {
        return SlotsConfig.BETS.get().stream().mapToLong(Integer::longValue).sorted().boxed().toList();
    }

    /** Stochastic rounding: the expectation is preserved on low currency totals too. */
    public static long round(double value) {
        long whole = (long) Math.floor(value);
        // 2.3 pays 2 seventy percent of the time and 3 thirty percent of the time, averaging 2.3.
        // A whole value is returned unchanged.
        return whole + (RNG.nextDouble() < value - whole ? 1 : 0);
    }

    /** The ante raises the price by a quarter. */
    private static long anteCost(long bet) {
        // Rounded up: a bet of 10 costs 13 with the ante, and a bet of 4 costs 5.
        return (long) Math.ceil(bet * 1.25);
    }

    // --- coins in, credits out -----------------------------------------------

    /** The coins in the input slot are converted into credits. */
    public static void deposit(ServerPlayer player, SimpleContainer container) {
        ItemStack stack = container.getItem(0);
        long value = Currency.valueOf(stack);
        if (value <= 0) return;
        // The slot is emptied before crediting, so the same coins cannot be counted twice.
        container.setItem(0, ItemStack.EMPTY);
        CompoundTag reply = new CompoundTag();
        // An owner's coins go into the bank of their own machine that is open.
        SlotMachineBlockEntity be = player.containerMenu instanceof SlotMenu menu ? machine(player, menu.pos) : null;
        // Only the owner's own open machine takes the coins into its bank; everywhere else they
        // become credits.
        if (be != null && !be.isHouse() && player.getUUID().equals(be.owner())) {
            be.addBank(value);
            reply.putLong("bankDeposit", value);
        } else {
            CompoundTag tag = session(player);
            tag.putLong("credits", tag.getLong("credits") + value);
            save(player, tag);
            reply.putLong("deposit", value);
            Audit.log(player, "deposit", stack.getItem() + " x" + stack.getCount() + " = " + value, tag.getLong("credits"));
        }
        sendState(player, reply);
    }

    // --- clicks from the screen ----------------------------------------------

    public static void handle(ServerPlayer player, int action, int arg) {
        SlotMenu menu = openMenu(player);
        if (menu == null) return;
        switch (action) {
            case ACT_SPIN -> spin(player, menu, arg);
            case ACT_CHOOSE -> choose(player, arg);
            case ACT_PICK -> pick(player, menu, arg);
            case ACT_CASHOUT -> cashOut(player);
            case ACT_BUY -> buy(player, menu, arg);
            case ACT_GAME -> switchGame(player, arg);
            case ACT_OWNER_WITHDRAW -> ownerWithdraw(player, menu);
            default -> {
            }
        }
    }

    private static void cashOut(ServerPlayer player) {
        CompoundTag tag = session(player);
        long credits = tag.getLong("credits");
        if (credits <= 0) return;
        // Only the part that actually reached the player is withdrawn: what does not
        // fit into the inventory stays as credits to cash out later.
        long after = Currency.payOut(player, credits);
        tag.putLong("credits", after);
        save(player, tag);
        Audit.log(player, "cashout", String.valueOf(credits - after), after);
        CompoundTag reply = new CompoundTag();
        reply.putLong("cashout", credits - after);
        sendState(player, reply);
    }

    /**
     * The owner takes the machine's whole bank out of it. What does not fit into the
     * inventory stays in the bank.
     */
    private static void ownerWithdraw(ServerPlayer player, SlotMenu menu) {
        SlotMachineBlockEntity be = machine(player, menu.pos);
        if (be == null || be.isHouse() || !player.getUUID().equals(be.owner()) || be.bank() <= 0) return;
        long bank = be.bank();
        long left = Currency.payOut(player, bank);
        // A negative amount: only what reached the inventory leaves the bank.
        be.addBank(left - bank); // whatever did not fit stays in the machine
        CompoundTag reply = new CompoundTag();
        reply.putLong("cashout", bank - left);
        sendState(player, reply);
    }

    private static void switchGame(ServerPlayer player, int game) {
        CompoundTag tag = session(player);
        // The game can only be switched between rounds, so a bonus round keeps its game.
        if (tag.getInt("state") != IDLE || game < GAME_SKY || game > GAME_PEARL) return;
        if (game == GAME_PEARL && !SlotsConfig.PEARL_GAME.get()) return;
        tag.putInt("game", game);
        save(player, tag);
        sendState(player, null);
    }

    /** The active game's session key, except when the Pearl is switched off on the server. */
    private static int game(CompoundTag tag) {
        int game = tag.getInt("game");
        // A Pearl session falls back to Sky while Pearl is off, without changing the stored
        // choice.
        return game == GAME_PEARL && SlotsConfig.PEARL_GAME.get() ? GAME_PEARL : GAME_SKY;
    }

    // --- spin logic ------------------------------------------------------------

    /**
     * Daily loss limit, progress and play reminder. Returns false — the screen shows a
     * message — if the day's limit is exhausted.
     */
    public static boolean checkLimits(ServerPlayer player, CompoundTag tag, long stake, CompoundTag reply) {
        long today = CasinoData.today();
        if (tag.getLong("day") != today) {
            tag.putLong("day", today);
            tag.putLong("dayBet", 0);
            tag.putLong("dayWon", 0);
        }
        long limit = SlotsConfig.DAILY_LOSS_LIMIT.get();
        if (limit > 0) {
            long loss = tag.getLong("dayBet") - tag.getLong("dayWon");
            // Net loss plus this stake is checked. With a limit of 1,000 and 950 already lost, a
            // stake of 100 is refused and one of 50 allowed. Earlier wins that day raise the room.
            if (loss + stake > limit) {
                sendMessage(player, "message.wsslots.loss_limit");
                return false;
            }
        }
        long now = System.currentTimeMillis();
        // A pause longer than ten minutes starts a new play period, so the reminder counts from
        // the player's return.
        if (now - tag.getLong("lastSpin") > REMINDER_IDLE_RESET_MS) {
            tag.putLong("playStart", now);
            tag.putLong("lastReminder", now);
        }
        tag.putLong("lastSpin", now);
        // Progress: every fifth level is announced in chat.
        long xp = tag.getLong("xp");
        int before = level(xp);
        tag.putLong("xp", xp + stake);
        int after = level(xp + stake);
        if (after > before) {
            reply.putInt("levelUp", after);
            if (after % 5 == 0) {
                player.server.getPlayerList().broadcastSystemMessage(
                        Component.translatable("message.wsslots.level_up", player.getDisplayName(), after), false);
            }
        }
        int period = SlotsConfig.REMINDER_MINUTES.get();
        if (period > 0 && now - tag.getLong("lastReminder") >= period * 60_000L) {
            tag.putLong("lastReminder", now);
            // Minutes since the play period began, and today's net result.
            reply.putInt("remindMinutes", (int) ((now - tag.getLong("playStart")) / 60_000L));
            reply.putLong("remindNet", tag.getLong("dayWon") - tag.getLong("dayBet"));
        }
        return true;
    }

    /** A cooldown against client packet floods. */
    public static boolean throttled(ServerPlayer player) {
        long now = player.server.getTickCount();
        Long last = LAST_SPIN.get(player.getUUID());
        // The cooldown is counted in server ticks, not client time. A player's first spin always
        // passes, and a refused spin does not move the timer. A count below the stored one is a
        // new server (a world opened again in the same game), which counts from zero again.
        if (last != null && now >= last && now - last < SlotsConfig.MIN_SPIN_TICKS.get()) return true;
        LAST_SPIN.put(player.getUUID(), now);
        return false;
    }

    /** Owned machines: will this machine take this bet at all. */
    private static boolean machineAccepts(ServerPlayer player, SlotMachineBlockEntity be, long bet) {
        if (house(be)) return true;
        // Owners cannot play their own machine.
        if (player.getUUID().equals(be.owner())) {
            sendMessage(player, "message.wsslots.own_machine");
            return false;
        }
        // The bank must cover the bet OWNER_COVER times over: a bet of 10 with a cover of 100
        // needs 1,000 in the bank.
        if (be.bank() < bet * SlotsConfig.OWNER_COVER.get()) {
            sendMessage(player, "message.wsslots.bank_low");
            return false;
        }
        return true;
    }

    private static void spin(ServerPlayer player, SlotMenu menu, int arg) {
        Tuning t = tuning;
        if (t == null) {
            // Calibration is still running; answer instead of staying silent.
            sendMessage(player, "message.wsslots.calibrating");
            return;
        }
        if (throttled(player)) return;
        CompoundTag tag = session(player);
        int state = tag.getInt("state");
        if (state == IDLE) {
            // The low byte of the argument is the bet index and bit 256 is the ante, so 258 means
            // bet index 2 with the ante. The ante bit is ignored while the server has the ante
            // switched off.
            baseSpin(player, menu, tag, t, arg & 0xFF, (arg & ANTE_FLAG) != 0 && SlotsConfig.ANTE.get());
        } else if (state == FREE_SPINS) {
            freeSpin(player, menu, tag, t);
        }
    }

    private static void baseSpin(ServerPlayer player, SlotMenu menu, CompoundTag tag, Tuning t, int betIndex, boolean ante) {
        List<Long> bets = bets();
        // An out-of-range index is clamped to the nearest configured bet rather than refused.
        long bet = bets.get(Math.max(0, Math.min(betIndex, bets.size() - 1)));
        long cost = ante ? anteCost(bet) : bet;
        long credits = tag.getLong("credits");
        if (credits < cost) {
            sendMessage(player, "message.wsslots.no_credits");
            return;
        }
        SlotMachineBlockEntity be = machine(player, menu.pos);
        if (!machineAccepts(player, be, bet)) return;
        CompoundTag reply = new CompoundTag();
        // The limit check also books the stake as progress and moves the reminder clock. It
        // therefore runs last, after every check that can still refuse the spin and before any
        // money moves.
        if (!checkLimits(player, tag, cost, reply)) return;

        boolean house = house(be);
        int game = game(tag);
        double scale = t.of(game, ante).scale() * machineFactor(house, t);
        double baseWin;
        SlotMath.Spin spin;
        if (game == GAME_SKY) {
            SlotMath.Model model = t.sky()[ante ? 1 : 0];
            spin = SlotMath.spin(model, SlotMath.Mode.BASE, RNG, true);
            baseWin = SlotMath.baseWin(spin);
        } else {
            PearlMath.Model model = t.pearl()[ante ? 1 : 0];
            spin = PearlMath.spin(model, false, RNG, true);
            baseWin = PearlMath.baseWin(spin);
        }
        // The cap is MAX_WIN times the bet: with a bet of 10 and MAX_WIN 5000, no base spin pays
        // more than 50,000. Rounding comes first, so the cap is exact.
        long win = Math.min(bet * SlotsConfig.MAX_WIN.get(), round(baseWin * scale * bet));
        if (!house) {
            // The stake lands on the account first, the payout leaves it after: a win
            // can never exceed what the bank holds.
            be.addBank(cost);
            win = Math.min(win, be.bank());
            be.addBank(-win);
        }
        credits = credits - cost + win;
        tag.putLong("bet", bet);
        tag.putLong("dayBet", tag.getLong("dayBet") + cost);

        // On a Sky line win the orb sum is shown as the multiplier.
        CompoundTag spinTag = spinTag(spin, game, bet * scale, win,
                game == GAME_SKY && spin.lineWin > 0 && spin.orbSum > 0 ? spin.orbSum : 1, false);

        // Progressive jackpots, funded and tripped on the stake only.
        long jackpot = 0;
        // Jackpots run only on house machines.
        if (house && SlotsConfig.JACKPOT.get()) {
            CasinoData data = CasinoData.get(player.server);
            for (int i = 0; i < 3; i++) {
                // The pools are funded before the draw, so a winning stake already sits in the
                // pool it collects.
                data.pools[i] += cost * SlotsConfig.JACKPOT_PERCENT.get() * SlotsConfig.JACKPOT_SPLIT[i];
            }
            for (int tier = 2; tier >= 0 && jackpot == 0; tier--) {
                // Each tier trips with a chance proportional to the stake. A cost of 100 against a
                // turnover of 1,000,000 hits one time in 10,000. Tiers are tried from the top, and
                // the loop stops after the first hit, so one spin pays at most one jackpot.
                if (RNG.nextDouble() < (double) cost / SlotsConfig.JACKPOT_TURNOVER[tier].get()) {
                    jackpot = (long) Math.floor(data.pools[tier]);
                    data.pools[tier] = SlotsConfig.JACKPOT_SEED[tier].get();
                    spinTag.putInt("jackpotTier", tier);
                    spinTag.putLong("jackpot", jackpot);
                    credits += jackpot;
                    String key = "jackpot_" + tier;
                    data.record(new CasinoData.Win(name(player), jackpot, jackpot / bet, game, CasinoData.today(), key));
                    player.server.getPlayerList().broadcastSystemMessage(Component.translatable(
                            "message.wsslots.jackpot", name(player), Component.translatable("gui.wsslots." + key), jackpot),
                            false);
                }
            }
            data.setDirty();
        }
        tag.putLong("credits", credits);
        tag.putLong("dayWon", tag.getLong("dayWon") + win + jackpot);
        Audit.log(player, "spin", (game == GAME_SKY ? "sky" : "pearl") + (ante ? "+ante" : "")
                + " cost=" + cost + " win=" + win + (jackpot > 0 ? " jackpot=" + jackpot : ""), credits);

        BlockPos source = menu.pos;
        int freeSpins;
        if (game == GAME_SKY) {
            if (spin.scatters >= SlotMath.FS_TRIGGER) {
                freeSpins = SlotMath.freeSpinsFor(spin.scatters);
                tag.putInt("pendingFs", freeSpins);
                tag.putDouble("fsScale", scale);
                spinTag.putInt("trigger", freeSpins);
            }
            // Chests take precedence over scatters for the next state. pendingFs stays set, so
            // pick() moves on to CHOOSE when the pick round ends.
            if (spin.chests >= SlotMath.PICK_TRIGGER) {
                tag.putInt("state", PICK);
                tag.putIntArray("board", SlotMath.pickBoard(RNG));
                tag.putInt("open", 0);
                tag.putInt("lives", SlotMath.pickLivesFor(spin.chests));
                tag.putInt("pickSum", 0);
                tag.putDouble("pickScale", scale);
                spinTag.putBoolean("pick", true);
            } else if (spin.scatters >= SlotMath.FS_TRIGGER) {
                tag.putInt("state", CHOOSE);
            }
        } else if (spin.scatters >= PearlMath.FS_TRIGGER) {
            freeSpins = PearlMath.freeSpinsFor(spin.scatters);
            startFreeSpins(tag, freeSpins, 0, scale);
            spinTag.putInt("trigger", freeSpins);
        }
        // Selected state is saved before any message.
        tag.putLong("src", source.asLong());
        tag.putBoolean("srcHouse", house);
        tag.putBoolean("fsAnte", ante);
        save(player, tag);
        finishSpin(player, menu, game, cost, win, false, spinTag, reply);
        if (jackpot > 0) blockEvent(player, menu.pos, 4);
    }

    private static void startFreeSpins(CompoundTag tag, int spins, int mode, double scale) {
        tag.putInt("state", FREE_SPINS);
        tag.putInt("fsMode", mode);
        tag.putInt("fsLeft", spins);
        tag.putInt("fsPlayed", 0);
        // The Pearl accumulator is a multiplier and starts at 1; the Sky accumulator starts at 0.
        tag.putInt("fsAcc", game(tag) == GAME_PEARL ? 1 : 0);
        tag.putLong("fsTotal", 0);
        tag.putInt("pendingFs", 0);
        // The scale in force at the trigger is kept for the whole round.
        tag.putDouble("fsScale", scale);
    }

    /**
     * The owned machine that triggered the bonus round, or null for a house round.
     * {@code blocked} is set when the round belongs to a machine other than the open one.
     */
    private static SlotMachineBlockEntity featureMachine(ServerPlayer player, SlotMenu menu, CompoundTag tag, boolean[] blocked) {
        if (tag.getBoolean("srcHouse") || !tag.contains("src")) return null;
        BlockPos source = BlockPos.of(tag.getLong("src"));
        SlotMachineBlockEntity be = machine(player, source);
        if (be == null || be.isHouse()) return null; // machine gone or now a house machine
        if (!source.equals(menu.pos)) {
            sendMessage(player, "message.wsslots.feature_elsewhere");
            blocked[0] = true;
        }
        return be;
    }

    private static void freeSpin(ServerPlayer player, SlotMenu menu, CompoundTag tag, Tuning t) {
        boolean[] guard = {false};
        SlotMachineBlockEntity be = featureMachine(player, menu, tag, guard);
        if (guard[0]) return;
        long bet = tag.getLong("bet");
        int game = game(tag);
        double scale = tag.getDouble("fsScale");
        int spinsLeft = tag.getInt("fsLeft");

        double win;
        SlotMath.Spin spin;
        int left, played, acc;
        double fsScale;
        int lineMult = 1;
        if (game == GAME_SKY) {
            // fsMode 2 plays the Abyss mode; any other value plays the Sky mode.
            SlotMath.Mode fs = tag.getInt("fsMode") == 2 ? SlotMath.Mode.ABYSS : SlotMath.Mode.SKY;
            SlotMath.Calibration cal = t.of(GAME_SKY, tag.getBoolean("fsAnte")).calibration();
            double f = fs == SlotMath.Mode.ABYSS ? cal.abyssFactor() : cal.skyFactor();
            SlotMath.FreeSpins r = new SlotMath.FreeSpins(spinsLeft);
            r.played = tag.getInt("fsPlayed");
            r.acc = tag.getInt("fsAcc");
            spin = SlotMath.spin(t.sky()[0], fs, RNG, true);
            // The free-spin result is scaled by the calibrated factor of its mode, and the same
            // factor goes into the displayed scale below.
            win = r.play(spin) * f;
            left = r.left; played = r.played; acc = r.acc;
            // Line wins show the accumulator as their multiplier, at least 1.
            if (spin.lineWin > 0) lineMult = Math.max(1, r.acc);
            fsScale = scale * f;
        } else {
            PearlMath.FreeSpins r = new PearlMath.FreeSpins(spinsLeft);
            r.played = tag.getInt("fsPlayed");
            r.mult = Math.max(1, tag.getInt("fsAcc"));
            spin = PearlMath.spin(t.pearl()[0], true, RNG, true);
            win = r.play(spin, spin.steps.toArray(new SlotMath.Step[0]));
            left = r.left; played = r.played; acc = r.mult;
            fsScale = scale;
        }

        long cap = bet * SlotsConfig.MAX_WIN.get();
        long total = tag.getLong("fsTotal");
        // cap - total is the headroom left in the round, so the whole round stays under MAX_WIN
        // times the bet, not each spin alone.
        long payout = Math.min(round(win * scale * bet), cap - total);
        if (be != null) {
            payout = Math.min(payout, be.bank());
            be.addBank(-payout);
            if (be.bank() <= 0) left = 0; // an empty bank ends the round
        }
        if (total + payout >= cap) left = 0; // the cap ends the round too
        long credits = tag.getLong("credits") + payout;
        tag.putLong("credits", credits);
        tag.putLong("dayWon", tag.getLong("dayWon") + payout);
        tag.putLong("fsTotal", total + payout);
        tag.putInt("fsLeft", left);
        if (payout > 0) Audit.log(player, "free_spin", "win=" + payout, credits);
        tag.putInt("fsPlayed", played);
        tag.putInt("fsAcc", acc);

        CompoundTag spinTag = spinTag(spin, game, bet * fsScale, payout, lineMult, true);
        // The play call can add spins. With 5 spins left before this one and 7 after it, 3 were
        // added, and that count is sent as the retrigger.
        if (left > spinsLeft - 1) {
            spinTag.putInt("retrigger", left - (spinsLeft - 1));
        }
        if (left <= 0) {
            tag.putInt("state", IDLE);
            // The big-win check uses the round's total.
            spinTag.putLong("fsEnd", total + payout);
            bigWin(player, menu.pos, game, total + payout, bet, "");
        }
        save(player, tag);
        finishSpin(player, menu, game, 0, payout, true, spinTag, new CompoundTag());
    }

    private static void buy(ServerPlayer player, SlotMenu menu, int betIndex) {
        Tuning t = tuning;
        CompoundTag tag = session(player);
        if (t == null || !SlotsConfig.BUY_BONUS.get() || tag.getInt("state") != IDLE || throttled(player)) return;
        List<Long> bets = bets();
        long bet = bets.get(Math.max(0, Math.min(betIndex, bets.size() - 1)));
        int game = game(tag);
        long price = buyPrice(t, game, bet);
        if (tag.getLong("credits") < price) {
            sendMessage(player, "message.wsslots.no_credits");
            return;
        }
        SlotMachineBlockEntity be = machine(player, menu.pos);
        if (!machineAccepts(player, be, bet)) return;
        // A buy counts against the same daily limit as a spin.
        CompoundTag reply = new CompoundTag();
        if (!checkLimits(player, tag, price, reply)) return;
        boolean house = house(be);
        if (!house) be.addBank(price);
        // The bought round always uses the non-ante tuning and is stored as a non-ante round.
        double scale = t.of(game, false).scale() * machineFactor(house, t);
        tag.putLong("credits", tag.getLong("credits") - price);
        tag.putLong("dayBet", tag.getLong("dayBet") + price);
        tag.putLong("bet", bet);
        tag.putLong("src", menu.pos.asLong());
        tag.putBoolean("srcHouse", house);
        tag.putBoolean("fsAnte", false);
        if (game == GAME_SKY) {
            // A bought Sky round lets the player choose the mode, like a triggered one.
            tag.putInt("state", CHOOSE);
            tag.putInt("pendingFs", SlotMath.freeSpinsFor(SlotMath.FS_TRIGGER));
            tag.putDouble("fsScale", scale);
        } else {
            startFreeSpins(tag, PearlMath.freeSpinsFor(PearlMath.FS_TRIGGER), 0, scale);
        }
        save(player, tag);
        Audit.log(player, "buy_bonus", "price=" + price, tag.getLong("credits"));
        record(player, menu, price, 0, false);
        reply.putLong("bought", price);
        sendState(player, reply);
    }

    /** The buy price does not depend on the ante. */
    public static long buyPrice(Tuning t, int game, long bet) {
        GameTuning tuning = t.of(game, false);
        // With a buyValue of 100, a scale of 0.8, a bet of 10 and a target of 0.96, the price is
        // ceil(833.3) = 834.
        return (long) Math.ceil(tuning.calibration().buyValue() * tuning.scale() * bet / t.rtp());
    }

    private static void choose(ServerPlayer player, int arg) {
        CompoundTag tag = session(player);
        // Only modes 1 and 2 exist; any other argument leaves the choice open.
        if (tag.getInt("state") != CHOOSE || (arg != 1 && arg != 2)) return;
        // At least one spin is granted, even when no count was pending.
        startFreeSpins(tag, Math.max(1, tag.getInt("pendingFs")), arg, tag.getDouble("fsScale"));
        save(player, tag);
        sendState(player, null);
    }

    private static void pick(ServerPlayer player, SlotMenu menu, int cell) {
        CompoundTag tag = session(player);
        if (tuning == null || tag.getInt("state") != PICK || cell < 0 || cell >= 12) return;
        boolean[] guard = {false};
        SlotMachineBlockEntity be = featureMachine(player, menu, tag, guard);
        if (guard[0]) return;
        int open = tag.getInt("open");
        // open is a 12-bit mask of revealed cells; cell 3 is bit 8. A cell already opened is
        // ignored, so it cannot pay twice.
        if ((open & (1 << cell)) != 0) return;
        int[] board = tag.getIntArray("board");
        // A wrong board size means the round is broken: close it rather than play on.
        if (board.length != 12) {
            tag.putInt("state", IDLE);
            save(player, tag);
            return;
        }
        tag.putInt("open", open | (1 << cell));

        CompoundTag reply = new CompoundTag();
        reply.putInt("picked", cell);
        // A positive cell adds to the sum and an empty cell costs a life. An empty cell with no
        // lives left ends the round and pays the sum.
        if (board[cell] > 0) {
            tag.putInt("pickSum", tag.getInt("pickSum") + board[cell]);
        } else if (tag.getInt("lives") > 0) {
            tag.putInt("lives", tag.getInt("lives") - 1);
        } else {
            long bet = tag.getLong("bet");
            long win = Math.min(round(tag.getInt("pickSum") * tag.getDouble("pickScale") * bet),
                    bet * SlotsConfig.MAX_WIN.get());
            if (be != null) {
                win = Math.min(win, be.bank());
                be.addBank(-win);
            }
            long credits = tag.getLong("credits") + win;
            tag.putLong("credits", credits);
            tag.putLong("dayWon", tag.getLong("dayWon") + win);
            // Free spins triggered together with the chests come next.
            tag.putInt("state", tag.getInt("pendingFs") > 0 ? CHOOSE : IDLE);
            reply.putLong("pickWin", win);
            Audit.log(player, "treasury", "win=" + win, credits);
            reply.putIntArray("board", board);
            record(player, menu, 0, win, true);
            bigWin(player, menu.pos, GAME_SKY, win, bet, "");
        }
        save(player, tag);
        sendState(player, reply);
    }

    // --- events, statistics, chat ------------------------------------------------

    /** Events of one spin: totals, big win of the spin, statistics, attract effect. */
    private static void finishSpin(ServerPlayer player, SlotMenu menu, int game, long cost, long payout, boolean free,
                                   CompoundTag spinTag, CompoundTag extra) {
        record(player, menu, cost, payout, free);
        // At least 1, so a session without a bet still gives a positive divisor.
        long bet = Math.max(1, session(player).getLong("bet"));
        // Free spins are judged on the round total when the round ends, not spin by spin.
        if (!free) bigWin(player, menu.pos, game, payout, bet, "");
        CasinoService.showSlot(player, menu.pos, spinTag, payout, bet);
        extra.put("spin", spinTag);
        sendState(player, extra);
    }

    private static void record(ServerPlayer player, SlotMenu menu, long cost, long payout, boolean free) {
        if (!free) {
            SPINS.incrementAndGet();
            WAGERED.addAndGet(cost);
        }
        PAID.addAndGet(payout);
        SlotMachineBlockEntity be = machine(player, menu.pos);
        if (be != null) be.record(cost, payout, free);
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    /** Big win (20× and up): a block effect, thunder, a record entry and chat announcements. */
    public static void bigWin(ServerPlayer player, BlockPos pos, int game, long amount, long bet, String jackpot) {
        if (bet <= 0) return;
        long multi = amount / bet;
        // Integer division: 1,999 on a bet of 100 is 19× and gets nothing. 20–49× is tier 1,
        // 50–99× tier 2, 100× and up tier 3.
        if (multi < 20) return;
        // Effect tier: 100× and up is the biggest one.
        int tier = multi >= 100 ? 3 : multi >= 50 ? 2 : 1;
        blockEvent(player, pos, tier);
        // Thunder over the machine.
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, pos, WsSlots.SOUND_THUNDER.get(), SoundSource.BLOCKS, 0.6f, 1.0f);
        }
        boolean record = CasinoData.get(player.server).record(
                new CasinoData.Win(player.getGameProfile().getName(), amount, multi, game, CasinoData.today(), jackpot));
        // Announced from the configured multiplier up (0 switches this off); otherwise a
        // new day record from ×50 up.
        int announce = SlotsConfig.ANNOUNCE.get();
        if (announce > 0 && multi >= announce) {
            player.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.wsslots.announce", player.getDisplayName(), amount, multi), false);
        } else if (record && multi >= 50) {
            player.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.wsslots.day_record", player.getDisplayName(), amount, multi), false);
        }
    }

    /** Plays the machine's win effect of the given tier for everyone around. */
    private static void blockEvent(ServerPlayer player, BlockPos pos, int tier) {
        player.level().blockEvent(pos, player.level().getBlockState(pos).getBlock(), SlotMachineBlockEntity.EVENT_BIG_WIN, tier);
    }

    /**
     * scale here is the bet times the effective scale, so step and scatter wins come out in
     * currency.
     */
    private static CompoundTag spinTag(SlotMath.Spin spin, int game, double scale, long win, int multiplier, boolean free) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("game", game);
        ListTag steps = new ListTag();
        for (SlotMath.Step st : spin.steps) {
            CompoundTag s = new CompoundTag();
            s.putIntArray("g", st.grid);
            s.putIntArray("o", st.orbs);
            s.putLong("rm", st.removedMask);
            // sw is this step's win in currency before rounding, because the scale passed in
            // already includes the bet.
            s.putDouble("sw", st.win * scale * st.multiplier);
            s.putInt("m", st.multiplier);
            ListTag wins = new ListTag();
            // Each win is five ints: line, symbol, count, and the low and high halves of the cell
            // mask. The mask is rebuilt as (low & 0xFFFFFFFFL) | ((long) high << 32).
            for (SlotMath.LineWin lw : st.wins) {
                // cells are packed into two ints: an int array in NBT, longs only as a long array.
                wins.add(new IntArrayTag(new int[]{lw.line(), lw.symbol(), lw.count(),
                        (int) lw.cells(), (int) (lw.cells() >>> 32)}));
            }
            s.put("w", wins);
            steps.add(s);
        }
        tag.put("steps", steps);
        if (spin.event != 0 && spin.preEvent != null) {
            tag.putInt("event", spin.event);
            tag.putLong("eventCells", spin.eventCells);
            tag.putIntArray("pre", spin.preEvent);
            tag.putIntArray("preO", spin.preEventOrbs);
        }
        tag.putLong("win", win);
        tag.putDouble("scatterWin", spin.scatterWin * scale);
        tag.putInt("orbSum", spin.orbSum);
        tag.putInt("mult", multiplier);
        tag.putBoolean("free", free);
        return tag;
    }

    public static void sendMessage(ServerPlayer player, String key) {
        CompoundTag tag = new CompoundTag();
        tag.putString("msg", key);
        sendState(player, tag);
    }

    /** Full state to the client. {@code extra} — animation event, limit message, pick result. */
    public static void sendState(ServerPlayer player, CompoundTag extra) {
        CompoundTag tag = session(player);
        CompoundTag s = extra != null ? extra : new CompoundTag();
        // Pending refunds are credited with the next state update.
        CasinoData data = CasinoData.get(player.server);
        // A refund is taken once: it is added to credits and saved here, whatever else this update
        // carries.
        long refund = data.takeRefund(player.getUUID());
        if (refund > 0) {
            tag.putLong("credits", tag.getLong("credits") + refund);
            save(player, tag);
            s.putLong("refund", refund);
            Audit.log(player, "refund", String.valueOf(refund), tag.getLong("credits"));
        }
        s.putLong("credits", tag.getLong("credits"));
        int level = level(tag.getLong("xp"));
        s.putLong("xp", tag.getLong("xp"));
        s.putInt("level", level);
        s.putLong("levelFrom", levelStart(level));
        s.putLong("levelTo", levelStart(level + 1));
        s.putInt("state", tag.getInt("state"));
        s.putInt("game", game(tag));
        s.putLong("bet", tag.getLong("bet"));
        s.putLongArray("bets", bets());
        s.putInt("maxAuto", SlotsConfig.MAX_AUTO_SPINS.get());
        s.putBoolean("turbo", SlotsConfig.TURBO.get());
        s.putBoolean("pearlOn", SlotsConfig.PEARL_GAME.get());
        s.putBoolean("anteOn", SlotsConfig.ANTE.get());
        s.putInt("fsLeft", tag.getInt("fsLeft"));
        s.putInt("fsPlayed", tag.getInt("fsPlayed"));
        s.putInt("fsAcc", tag.getInt("fsAcc"));
        s.putLong("fsTotal", tag.getLong("fsTotal"));
        s.putInt("fsMode", tag.getInt("fsMode"));
        s.putInt("pendingFs", tag.getInt("pendingFs"));
        if (tag.getInt("state") == PICK) {
            // Only opened cells travel: a closed cell stays -1 until it is touched.
            int open = tag.getInt("open");
            int[] board = tag.getIntArray("board");
            int[] shown = new int[12];
            for (int i = 0; i < shown.length; i++) {
                // Closed cells, and cells beyond a short board, are sent as -1, so the client
                // never receives the hidden board.
                shown[i] = (open & (1 << i)) != 0 && i < board.length ? board[i] : -1;
            }
            s.putIntArray("pickShown", shown);
            s.putInt("lives", tag.getInt("lives"));
            s.putInt("pickSum", tag.getInt("pickSum"));
        }
        // House machine or a player's: an owned machine also sends its owner, bank and stats.
        SlotMachineBlockEntity be = player.containerMenu instanceof SlotMenu menu ? machine(player, menu.pos) : null;
        boolean house = house(be);
        s.putBoolean("house", house);
        // be is non-null here, because house() is true for a missing block entity.
        if (!house) {
            s.putString("owner", be.ownerName());
            s.putBoolean("isOwner", player.getUUID().equals(be.owner()));
            s.putLong("bank", be.bank());
            s.putInt("cover", SlotsConfig.OWNER_COVER.get());
            s.putLongArray("machineStats", new long[]{be.spins(), be.wagered(), be.paid()});
        }
        CompoundTag hall = data.publicTag();
        // Jackpots are a house mechanic; the players' own machines do not carry them.
        if (!house || !SlotsConfig.JACKPOT.get()) hall.remove("jackpots");
        s.put("casino", hall);
        long limit = SlotsConfig.DAILY_LOSS_LIMIT.get();
        if (limit > 0) {
            boolean today = tag.getLong("day") == CasinoData.today();
            // Counters from an earlier day are only reset by the next spin or buy, so a stale day
            // counts as no loss.
            long net = today ? tag.getLong("dayBet") - tag.getLong("dayWon") : 0;
            s.putLong("lossLeft", Math.max(0, limit - net));
        }
        Tuning t = tuning;
        if (t != null) {
            // The scale of the machine the player is sitting at.
            double factor = machineFactor(house, t);
            s.putDouble("scale", t.of(game(tag), false).scale() * factor);
            s.putDouble("scaleAnte", t.of(game(tag), true).scale() * factor);
            if (SlotsConfig.BUY_BONUS.get()) {
                GameTuning g = t.of(game(tag), false);
                s.putDouble("buyX", g.calibration().buyValue() * g.scale() / t.rtp());
            }
        }
        if (player.containerMenu instanceof SlotMenu casino && casino.casino) {
            CasinoService.addState(player, s);
            ArcadeService.addState(s);
        }
        PacketDistributor.sendToPlayer(player, new UpdatePayload(s));
    }

    private SlotService() {
    }
}
