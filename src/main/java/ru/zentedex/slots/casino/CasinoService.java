/*
 * Runs the casino actions a player sends while a casino SlotMenu is open: case openings,
 * withdrawing or selling stored prizes, upgrades and the board game. handle checks the open menu
 * through casinoMenu and then dispatches on the action id. Each action that gets past its checks
 * reads the player's session tag from SlotService, changes credits, the "items" list and the daily
 * bet and won totals, saves, writes an Audit line and replies through sendState. Spectator tags
 * built by show go to nearby players through broadcast and, for big wins, to casino viewers
 * elsewhere through feed. The board plays only after recalibrate's background thread has set
 * boardScale above zero.
 */
package ru.zentedex.slots.casino;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.block.SlotMachineBlockEntity;
import ru.zentedex.slots.game.CasinoData;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.ShowPayload;

/**
 * Server side of the casino panels: opening cases, withdrawing and selling
 * prizes, the upgrade and the board. The client only sends the action; the
 * outcome is decided here and sent back for display.
 */
public final class CasinoService {

    /** Button ids >= FIRST_ACTION belong to the casino. */
    public static final int FIRST_ACTION = 100;
    /**
     * Parameter: index into CaseCatalog.cases(); an index outside the list is ignored.
     */
    public static final int ACT_CASE = 100;
    /** Parameter: item index, negative for the whole inventory. */
    public static final int ACT_WITHDRAW = 101;
    /** Same parameter: sell for credits instead of withdrawing. */
    public static final int ACT_SELL = 102;
    /** Parameters: source item (negative: bet index) and upgrade target index. */
    public static final int ACT_UPGRADE = 103;
    /**
     * Parameter: index into SlotService.bets(), clamped to the ends of the ladder rather than
     * rejected.
     */
    public static final int ACT_BOARD = 104;

    /** Length of the case opening strip. */
    public static final int STRIP = 44;
    /** The strip position that holds the prize. */
    public static final int STRIP_PRIZE = 38;

    /**
     * Seeded once from SecureRandom when the class loads, so outcomes differ between runs; it
     * drives case rolls, strip fillers, upgrade rolls and board rounds.
     */
    private static final SplittableRandom RNG = new SplittableRandom(new SecureRandom().nextLong());

    /**
     * Payout scale of the board, set by the calibration thread; 0 while
     * calibration has not finished yet.
     */
    private static volatile double boardScale = 0.0;

    /**
     * Static methods only; never instantiated.
     */
    private CasinoService() {}

    /** Reload the catalog and recalibrate the board to the current rtp. */
    public static void recalibrate(MinecraftServer server) {
        // With a null server the catalog is not reloaded, but the board is still recalibrated.
        if (server != null) {
            CaseCatalog.load(server.registryAccess());
        }
        // The target is read here, before the thread starts, so the thread works with the rtp in
        // force at call time.
        double target = SlotsConfig.BOARD_RTP.get();
        Thread t = new Thread(() -> {
            // The fixed seed makes the estimated mean the same on every run for a given BoardMath.
            double mean = BoardMath.meanRound(20261030L, 2_000_000);
            // Scale turns the mean round payout into the target rtp: a target of 0.95 with a mean
            // of 1.9 bets gives 0.5, so the expected payout per bet becomes 0.95. The field is not
            // reset before this, so during a recalibration the board keeps playing at the previous
            // scale.
            boardScale = target / mean;
            WsSlots.LOGGER.info("Casino board calibrated: mean round {} bets, scale {}",
                    String.format("%.4f", mean), String.format("%.4f", boardScale));
        }, "wsslots-board-calibration");
        // A daemon thread does not keep the JVM alive if the server stops mid-calibration.
        t.setDaemon(true);
        t.start();
    }

    public static double boardScale() {
        return boardScale;
    }

    private static SlotMenu casinoMenu(ServerPlayer player) {
        // The menu must be a casino SlotMenu, still valid for the player, at a machine the player
        // may use; otherwise handle drops the action without a reply.
        if (!(player.containerMenu instanceof SlotMenu menu) || !menu.casino
                || !menu.stillValid(player) || !SlotService.mayUse(player, menu.pos)) {
            return null;
        }
        return menu;
    }

    public static void handle(ServerPlayer player, int action, int arg, int arg2) {
        SlotMenu menu = casinoMenu(player);
        if (menu == null) {
            return;
        }
        // Unknown action ids reach the empty default branch and do nothing.
        switch (action) {
            case ACT_CASE -> openCase(player, menu, arg);
            case ACT_WITHDRAW -> withdraw(player, arg);
            case ACT_SELL -> sell(player, arg);
            case ACT_UPGRADE -> upgrade(player, menu, arg, arg2);
            case ACT_BOARD -> board(player, menu, arg);
            default -> {}
        }
    }

    // --- inventory: a tag list next to the credits in the session ---

    private static ListTag items(CompoundTag data) {
        // The empty list is stored in data before it is returned, so items added to the returned
        // list are part of the session that gets saved.
        if (!data.contains("items", Tag.TAG_LIST)) {
            data.put("items", new ListTag());
        }
        return data.getList("items", Tag.TAG_COMPOUND);
    }

    private static ItemStack stackOf(ServerPlayer player, CompoundTag item) {
        // "id" is the item string and "n" the count; an unparseable string gives an empty stack.
        return Prizes.parse(item.getString("id"), item.getInt("n"), player.registryAccess());
    }

    private static void withdraw(ServerPlayer player, int index) {
        CompoundTag data = SlotService.session(player);
        ListTag items = items(data);
        // A negative index selects the whole list; an index at or past the end makes to <= from,
        // so the loop does nothing (index 5 with 3 items: from 5, to 3).
        int from = index < 0 ? 0 : index;
        int to = index < 0 ? items.size() : Math.min(index + 1, items.size());
        // Walking backwards means removing entry i never shifts an entry still to be visited.
        for (int i = to - 1; i >= from; i--) {
            CompoundTag item = items.getCompound(i);
            ItemStack stack = stackOf(player, item);
            items.remove(i);
            // The stack is no longer in the data; log it.
            Audit.log(player, "withdraw", item.getString("id") + " x" + item.getInt("n")
                            + " value=" + item.getLong("v"), data.getLong("credits"));
            // An empty stack is still removed from the list but nothing is given; a stack that
            // does not fully fit in the inventory has its remainder dropped at the player.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        // One save and one state update cover all the removals.
        SlotService.save(player, data);
        SlotService.sendState(player, null);
    }

    private static void sell(ServerPlayer player, int index) {
        CompoundTag data = SlotService.session(player);
        ListTag items = items(data);
        int from = index < 0 ? 0 : index;
        int to = index < 0 ? items.size() : Math.min(index + 1, items.size());
        long gained = 0;
        for (int i = to - 1; i >= from; i--) {
            // Each prize is valued separately and rounded: v 150 at a sell rate of 0.8 gives 120
            // credits.
            gained += Math.round(items.getCompound(i).getLong("v") * SlotsConfig.SELL_RATE.get());
            items.remove(i);
        }
        // Credits are added once, after every selected item has been removed.
        data.putLong("credits", data.getLong("credits") + gained);
        SlotService.save(player, data);
        if (gained > 0) {
            // to - from is the number of prizes sold.
            Audit.log(player, "sell", (to - from) + " prizes for " + gained, data.getLong("credits"));
        }
        CompoundTag extra = new CompoundTag();
        if (gained > 0) {
            // The deposit field is sent only when something was gained.
            extra.putLong("deposit", gained);
        }
        SlotService.sendState(player, extra);
    }

    // --- cases ---

    private static void openCase(ServerPlayer player, SlotMenu menu, int index) {
        List<CaseCatalog.Case> cases = CaseCatalog.cases();
        // The throttle is checked only after the index is known to be valid.
        if (index < 0 || index >= cases.size() || SlotService.throttled(player)) {
            return;
        }
        CaseCatalog.Case c = cases.get(index);
        CompoundTag data = SlotService.session(player);
        // Daily cases need a level, computed from "xp", and a "dailyDone" entry for this case id
        // that is not today's date.
        if (c.daily()) {
            CompoundTag done = data.getCompound("dailyDone");
            if (SlotService.level(data.getLong("xp")) < c.minLevel()) {
                SlotService.sendMessage(player, "message.wsslots.daily_level");
                return;
            }
            if (done.getLong(c.id()) == CasinoData.today()) {
                SlotService.sendMessage(player, "message.wsslots.daily_done");
                return;
            }
        }
        // The credit check also applies to daily cases, whose price may be 0.
        if (data.getLong("credits") < c.price()) {
            SlotService.sendMessage(player, "message.wsslots.no_credits");
            return;
        }
        ListTag items = items(data);
        // A case always adds one prize, so a full inventory blocks it before anything is charged.
        if (items.size() >= SlotsConfig.CASINO_ITEMS.get()) {
            SlotService.sendMessage(player, "message.wsslots.inventory_full");
            return;
        }
        CompoundTag reply = new CompoundTag();
        // Daily cases skip the spending limits; for other cases checkLimits decides, and it may
        // write fields into reply.
        if (!c.daily() && !SlotService.checkLimits(player, data, c.price(), reply)) {
            return;
        }
        // The claim is written back with put because getCompound returns a new, unattached tag
        // when the key is absent.
        if (c.daily()) {
            CompoundTag done = data.getCompound("dailyDone");
            done.putLong(c.id(), CasinoData.today());
            data.put("dailyDone", done);
        }

        CaseCatalog.Prize prize = roll(c);
        data.putLong("credits", data.getLong("credits") - c.price());
        data.putLong("dayBet", data.getLong("dayBet") + c.price());
        // dayWon counts the prize value as soon as it lands in the inventory, before any
        // withdrawal or sale.
        data.putLong("dayWon", data.getLong("dayWon") + prize.value());
        items.add(prize.tag());
        SlotService.save(player, data);
        Audit.log(player, "case", c.id() + " price=" + c.price() + " prize=" + prize.item()
                + " x" + prize.count() + " value=" + prize.value(), data.getLong("credits"));

        // The strip: random fillers, but position STRIP_PRIZE holds the prize.
        int[] ids = new int[STRIP];
        // ids carries prize-list indices for the owner's reply, display carries full prize tags
        // for spectators.
        ListTag display = new ListTag();
        for (int i = 0; i < STRIP; i++) {
            // Every other position is an independent roll with the case weights, so the fillers
            // follow the real odds.
            CaseCatalog.Prize shown = i == STRIP_PRIZE ? prize : roll(c);
            // indexOf gives the first position in the case's prize list that equals the shown
            // prize.
            ids[i] = c.prizes().indexOf(shown);
            display.add(shown.tag());
        }
        CompoundTag result = new CompoundTag();
        result.putInt("case", index);
        result.putIntArray("strip", ids);
        result.put("prize", prize.tag());
        reply.put("caseResult", result);
        SlotService.sendState(player, reply);

        // mult is prize value over price: price 100 and value 250 give 2.5, which counts as big
        // for the broadcast. A free case uses 1, so it is never big and is announced only when
        // ANNOUNCE_DROP is at most 1.
        double mult = c.price() == 0 ? 1 : (double) prize.value() / c.price();
        CompoundTag push = show(player, "case");
        push.putString("caseRu", c.nameRu());
        push.putString("caseEn", c.nameEn());
        push.putInt("color", c.color());
        push.put("strip", display);
        push.put("prize", prize.tag());
        push.putDouble("ratio", mult);
        broadcast(player, menu.pos, push, mult >= 2);
        // Announcements need a positive ANNOUNCE_DROP and a ratio at least that high; they also
        // record the win with the ratio rounded and celebrate with tier 3 at 50x or more, else
        // tier 2.
        if (SlotsConfig.ANNOUNCE_DROP.get() > 0 && mult >= SlotsConfig.ANNOUNCE_DROP.get()) {
            player.server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    "message.wsslots.case_drop", player.getDisplayName(),
                    stackOf(player, prize.tag()).getHoverName(), Component.literal(c.nameRu()),
                    prize.value()), false);
            CasinoData.get(player.server).record(new CasinoData.Win(
                    player.getGameProfile().getName(), prize.value(), Math.round(mult),
                    10, CasinoData.today(), "case"));
            celebrate(player, menu.pos, mult >= 50 ? 3 : 2);
        }
    }

    private static CaseCatalog.Prize roll(CaseCatalog.Case c) {
        // Weighted pick: r is uniform over [0, totalWeight) and each prize's weight is subtracted
        // in turn. With weights 5, 3 and 2 and r = 6.5, the first check fails, r becomes 1.5, and
        // the second prize is chosen.
        double r = RNG.nextDouble() * c.totalWeight();
        for (CaseCatalog.Prize prize : c.prizes()) {
            if (r < prize.weight()) {
                return prize;
            }
            r -= prize.weight();
        }
        // Reached only if r is not below any remaining weight, as when floating-point sums fall
        // short of totalWeight; the last prize is returned.
        return c.prizes().get(c.prizes().size() - 1);
    }

    // --- upgrade ---

    /**
     * The win chance for one upgrade.
     * 
     * @param bet   the value of the wagered item or credits
     * @param value the value of the chosen prize in the same units
     * @return the probability to win, 0 if the target is not above the bet
     *         or is beyond {@code maxChance}
     */
    public static double upgradeChance(long bet, long value, double rtp, double maxChance) {
        // A non-positive bet or a target not worth more than the bet gives 0, which upgrade treats
        // as refused.
        if (bet <= 0 || value <= bet) {
            return 0;
        }
        // Expected return is chance * value = rtp * bet. With rtp 0.9, bet 100 and value 300 the
        // chance is 0.3; with maxChance 0.75 a target worth 110 would give 0.818 and be refused.
        double chance = rtp * bet / value;
        return chance > maxChance ? 0 : chance;
    }

    private static void upgrade(ServerPlayer player, SlotMenu menu, int source, int target) {
        List<CaseCatalog.Prize> targets = CaseCatalog.upgradeTargets();
        if (target < 0 || target >= targets.size() || SlotService.throttled(player)) {
            return;
        }
        CompoundTag data = SlotService.session(player);
        ListTag items = items(data);
        long bet;
        CompoundTag input;
        // A non-negative source is an index into the player's stored prizes, whose "v" is the bet.
        if (source >= 0) {
            if (source >= items.size()) {
                return;
            }
            input = items.getCompound(source);
            bet = input.getLong("v");
        } else {
            // Negative source: an amount from the bet ladder, charged from the
            // balance instead of an inventory item.
            List<Long> bets = SlotService.bets();
            // -1 maps to ladder index 0, -2 to index 1, and so on.
            int idx = -1 - source;
            if (idx >= bets.size()) {
                return;
            }
            bet = bets.get(idx);
            if (data.getLong("credits") < bet) {
                SlotService.sendMessage(player, "message.wsslots.no_credits");
                return;
            }
            input = new CompoundTag();
            input.putString("id", "credits");
            input.putLong("v", bet);
        }
        CaseCatalog.Prize prize = targets.get(target);
        double chance = upgradeChance(bet, prize.value(),
                SlotsConfig.UPGRADE_RTP.get(), SlotsConfig.UPGRADE_MAX_CHANCE.get());
        // A refused chance returns without a message or any change.
        if (chance <= 0) {
            return;
        }
        // Only a credit bet needs a free slot; an item bet frees its own slot before a win is
        // added.
        if (source < 0 && items.size() >= SlotsConfig.CASINO_ITEMS.get()) {
            SlotService.sendMessage(player, "message.wsslots.inventory_full");
            return;
        }
        CompoundTag reply = new CompoundTag();
        // Limits are checked against the bet value for both item and credit sources.
        if (!SlotService.checkLimits(player, data, bet, reply)) {
            return;
        }
        // The stake is taken before the roll, so a loss simply leaves it gone.
        if (source >= 0) {
            items.remove(source);
        } else {
            data.putLong("credits", data.getLong("credits") - bet);
        }
        double roll = RNG.nextDouble();
        // The roll is uniform over [0, 1), so the win probability equals chance.
        boolean won = roll < chance;
        if (won) {
            items.add(prize.tag());
        }
        // The bet leaves the inventory win or lose; only a win returns value.
        data.putLong("dayBet", data.getLong("dayBet") + bet);
        if (won) {
            data.putLong("dayWon", data.getLong("dayWon") + prize.value());
        }
        SlotService.save(player, data);
        Audit.log(player, "upgrade", input.getString("id") + " value=" + bet
                + " -> " + prize.item() + " value=" + prize.value()
                + String.format(Locale.ROOT, " chance=%.4f roll=%.4f ", chance, roll)
                + (won ? "WIN" : "lose"), data.getLong("credits"));

        CompoundTag result = new CompoundTag();
        result.put("input", input);
        result.put("target", prize.tag());
        result.putDouble("chance", chance);
        result.putDouble("roll", roll);
        result.putBoolean("win", won);
        reply.put("upgradeResult", result);
        SlotService.sendState(player, reply);

        CompoundTag push = show(player, "upgrade");
        // A copy keeps the reply and the spectator push from sharing one tag.
        push.put("input", input.copy());
        push.put("target", prize.tag());
        push.putDouble("chance", chance);
        push.putDouble("roll", roll);
        push.putBoolean("win", won);
        broadcast(player, menu.pos, push, won);
        // bet is positive here, since a positive chance required it.
        double mult = (double) prize.value() / bet;
        if (won && SlotsConfig.ANNOUNCE_DROP.get() > 0 && mult >= SlotsConfig.ANNOUNCE_DROP.get()) {
            player.server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    "message.wsslots.upgrade_win", player.getDisplayName(),
                    stackOf(player, prize.tag()).getHoverName(), Math.round(chance * 100)), false);
            celebrate(player, menu.pos, 3);
        }
    }

    // --- board ---

    private static void board(ServerPlayer player, SlotMenu menu, int betIndex) {
        // While calibration is running the scale is 0 and every round would pay nothing, so play
        // is refused.
        if (boardScale <= 0) {
            SlotService.sendMessage(player, "message.wsslots.calibrating");
            return;
        }
        if (SlotService.throttled(player)) {
            return;
        }
        List<Long> bets = SlotService.bets();
        // A negative index picks the smallest bet and an index past the end picks the largest.
        long bet = bets.get(Math.max(0, Math.min(betIndex, bets.size() - 1)));
        CompoundTag data = SlotService.session(player);
        // A non-zero state is a slot bonus still in progress, which pays at the session's bet.
        if (data.getInt("state") != SlotService.IDLE) {
            SlotService.sendMessage(player, "message.wsslots.finish_bonus");
            return;
        }
        if (data.getLong("credits") < bet) {
            SlotService.sendMessage(player, "message.wsslots.no_credits");
            return;
        }
        CompoundTag reply = new CompoundTag();
        if (!SlotService.checkLimits(player, data, bet, reply)) {
            return;
        }
        // floorMod keeps the stored position inside [0, SIZE) even when it is negative; -3 becomes
        // SIZE - 3.
        int startPos = Math.floorMod(data.getInt("boardPos"), BoardMath.SIZE);
        BoardMath.Round round = BoardMath.play(startPos, RNG);
        // round.total() is in bets, so a total of 2.5 at scale 0.5 and bet 100 pays 125.
        long win = SlotService.round(round.total() * boardScale * bet);
        // The payout is capped at MAX_WIN times the bet.
        win = Math.min(win, bet * SlotsConfig.MAX_WIN.get());

        // Bet and win are applied in one write; the earlier credit check keeps the balance from
        // going negative.
        data.putLong("credits", data.getLong("credits") - bet + win);
        data.putLong("dayBet", data.getLong("dayBet") + bet);
        data.putLong("dayWon", data.getLong("dayWon") + win);
        // The end square carries over as the next round's start.
        data.putInt("boardPos", round.endSquare());
        data.putLong("bet", bet);
        SlotService.save(player, data);
        Audit.log(player, "board", "bet=" + bet + " win=" + win, data.getLong("credits"));

        CompoundTag result = boardTag(round, startPos, win, bet);
        reply.put("boardResult", result);
        SlotService.sendState(player, reply);

        CompoundTag push = show(player, "board");
        push.merge(result.copy());
        // Spectators see it as big at 5x; at 20x the machine celebrates, with tier 3 from 50x and
        // tier 1 below.
        broadcast(player, menu.pos, push, win >= bet * 5);
        if (win >= bet * 20) {
            celebrate(player, menu.pos, win >= bet * 50 ? 3 : 1);
        }
    }

    private static CompoundTag boardTag(BoardMath.Round round, int startPos, long win, long bet) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("from", startPos);
        tag.putIntArray("dice", round.dice());
        tag.putIntArray("squares", round.squares());
        long[] values = new long[round.values().length];
        for (int i = 0; i < values.length; i++) {
            // Square values travel as longs scaled by 100: 1.25 becomes 125.
            values[i] = Math.round(round.values()[i] * 100);
        }
        tag.putLongArray("values", values);
        tag.putInt("passes", round.passes());
        tag.putLong("win", win);
        tag.putLong("bet", bet);
        return tag;
    }

    // --- shared presentation ---

    private static CompoundTag show(ServerPlayer player, String kind) {
        // Base spectator tag for every kind; callers add the kind-specific fields.
        CompoundTag tag = new CompoundTag();
        tag.putString("player", player.getGameProfile().getName());
        tag.putString("kind", kind);
        tag.putLong("at", System.currentTimeMillis());
        return tag;
    }

    /**
     * A slot machine spin for spectators: shown to everyone in range when the
     * player has a casino panel open, and sent to the server feed when it was
     * a big win.
     */
    public static void showSlot(ServerPlayer player, BlockPos pos, CompoundTag result,
                                long win, long bet) {
        // Only the spinning player's own open menu decides whether nearby players see the spin.
        boolean inCasino = player.containerMenu instanceof SlotMenu menu && menu.casino;
        // Big means at least 20 times a positive bet.
        boolean big = bet > 0 && win >= bet * 20;
        if (!inCasino && !big) {
            return;
        }
        CompoundTag tag = show(player, "slot");
        tag.putInt("game", result.getInt("game"));
        ListTag steps = result.getList("steps", Tag.TAG_COMPOUND);
        // The first and last step grids are sent; with no steps both are left out.
        if (!steps.isEmpty()) {
            tag.putIntArray("first", steps.getCompound(0).getIntArray("g"));
            tag.putIntArray("grid", steps.getCompound(steps.size() - 1).getIntArray("g"));
        }
        tag.putLong("win", win);
        tag.putLong("bet", bet);
        // In the casino the spin goes to nearby players and, if big, to the feed; otherwise a big
        // spin goes only to the feed.
        if (inCasino) {
            broadcast(player, pos, tag, big);
        } else {
            feed(player, pos, tag);
        }
    }

    public static void showArcade(ServerPlayer player, BlockPos pos, int game, long win, long bet) {
        // Arcade results are broadcast whether or not a casino panel is open.
        boolean big = bet > 0 && win >= bet * 20;
        CompoundTag tag = show(player, "arcade");
        tag.putInt("game", game);
        tag.putLong("win", win);
        tag.putLong("bet", bet);
        broadcast(player, pos, tag, big);
    }

    /** Send to everyone in range in the level; big wins also go to the server feed. */
    private static void broadcast(ServerPlayer player, BlockPos pos, CompoundTag tag, boolean big) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        double range = SlotsConfig.SPECTATOR_RANGE.get();
        ShowPayload payload = new ShowPayload(pos, tag);
        for (ServerPlayer p : level.players()) {
            // Squared distances are compared from the block center, so the acting player is
            // included when within range.
            if (p.distanceToSqr(Vec3.atCenterOf(pos)) <= range * range) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
        // Big results also reach casino viewers outside the range.
        if (big) {
            feed(player, pos, tag);
        }
    }

    /** The whole-server feed: everyone out of range who is viewing a casino panel. */
    private static void feed(ServerPlayer player, BlockPos pos, CompoundTag tag) {
        double range = SlotsConfig.SPECTATOR_RANGE.get();
        ShowPayload payload = new ShowPayload(pos, tag);
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            // In-range players are skipped so that, after broadcast, they receive each result
            // once; players in another level always count as out of range.
            boolean inRange = p.level() == player.level()
                    && p.distanceToSqr(Vec3.atCenterOf(pos)) <= range * range;
            // Only players with a casino panel open receive the feed.
            if (!inRange && p.containerMenu instanceof SlotMenu menu && menu.casino) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /** Fires the big-win block event with the given tier at the machine and plays the thunder sound. */
    private static void celebrate(ServerPlayer player, BlockPos pos, int tier) {
        // The tier is passed as the block event parameter with the event id, at whatever block
        // stands at pos.
        player.level().blockEvent(pos, player.level().getBlockState(pos).getBlock(), SlotMachineBlockEntity.EVENT_BIG_WIN, tier);
        // The sound is played only on a server level, with no excluded player.
        if (player.level() instanceof ServerLevel server) {
            server.playSound(null, pos, WsSlots.SOUND_THUNDER.get(),
                    SoundSource.BLOCKS, 0.6f, 1.1f);
        }
    }

    /**
     * Everything the panels need to render, added to the player's state
     * payload.
     */
    public static void addState(ServerPlayer player, CompoundTag tag) {
        CompoundTag data = SlotService.session(player);
        CompoundTag state = new CompoundTag();
        // The catalog, inventory copy and config values let the panels show prices, odds and sale
        // values.
        state.put("catalog", CaseCatalog.clientTag());
        state.put("items", items(data).copy());
        state.putInt("maxItems", SlotsConfig.CASINO_ITEMS.get());
        // Normalised the same way board does it, so the shown start square matches the next round.
        state.putInt("boardPos", Math.floorMod(data.getInt("boardPos"), BoardMath.SIZE));
        // 0 is sent while calibration is running.
        state.putDouble("boardScale", boardScale);
        state.putDouble("upgradeRtp", SlotsConfig.UPGRADE_RTP.get());
        state.putDouble("upgradeMax", SlotsConfig.UPGRADE_MAX_CHANCE.get());
        state.putDouble("sellRate", SlotsConfig.SELL_RATE.get());
        CompoundTag done = new CompoundTag();
        CompoundTag claimed = data.getCompound("dailyDone");
        // Only claims dated today become true flags; older entries are left out.
        for (String id : claimed.getAllKeys()) {
            if (claimed.getLong(id) == CasinoData.today()) {
                done.putBoolean(id, true);
            }
        }
        state.put("dailyDone", done);
        tag.put("casinoState", state);
    }
}
