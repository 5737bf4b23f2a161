/*
 * Client tests for the slot screen on its 256×252 canvas, opened through the lobby's first card.
 * Tests click the bet, ante, turbo, auto, bonus and menu buttons and check that the credits the
 * screen shows match the server's session. The settle helper plays out spins and any feature until
 * the base game is idle again, so later checks see a steady screen. Some tests write a state into
 * the session, or send a hand-built update, before or after opening, to drive a case directly.
 */
package ru.zentedex.slots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.network.UpdatePayload;

class SlotScreenTest extends CasinoClient {
    static final int W = 256, H = 252;

    /** The local player opens the casino and its Sky card. */
    ServerPlayer sky(long credits) {
        ServerPlayer p = open(credits);
        click(320, 252, 20, 60);
        return p;
    }

    CompoundTag session() { return SlotService.session(host.player(me)); }

    /** Plays on until the screen is idle at the base game, showing the server's credits; a feature that a spin
     *  triggers is played as a player would: the first mode chosen, the urns opened in turn. */
    void settle() {
        // Loops until the idle prompt appears, at most 1000 rounds of 10 ticks.
        for (int i = 0; i < 1000 && !host.run("tick 10", "screen").contains("] Пробел — крутить\n"); i++) {
            // In state 1, the first mode is chosen.
            if (session().getInt("state") == 1) click(W, H, 80, 60);
            // In state 3, the cells are clicked in turn over a 4×3 grid of 44×29 cells; for
            // example i = 5 gives column 1, row 1 at (94, 64).
            if (session().getInt("state") == 3) click(W, H, 50 + i % 12 % 4 * 44, 35 + i % 12 / 4 * 29);
        }
        assertTrue(screen().contains("] " + SlotScreen.compact(credits()) + "\n"));
    }

    List<CompoundTag> spins() { return replies().stream().filter(r -> r.contains("spin")).map(r -> r.getCompound("spin")).toList(); }

    @Test
    void spinsByButtonAndSpaceAtTheChosenBetWithAnteAndTurboShowTheServersCredits() {
        sky(1000);
        // The ante raises the cost by 25%, rounded up: a bet of 10 costs 13.
        long bet = SlotService.bets().get(2), cost = (long) Math.ceil(bet * 1.25);
        click(W, H, 10, 140);
        click(W, H, 220, 140);
        click(W, H, 220, 178);
        assertTrue(screen().contains("] " + SlotScreen.fmt(cost) + "\n"));
        click(W, H, 120, 140);
        assertTrue(screen().contains("] " + SlotScreen.compact(1000 - cost) + "\n"));
        assertEquals(bet, reply().getLong("bet"));
        settle();
        long after = credits();
        host.run("key space", "tick 2");
        // A spin by space charges the cost and adds the win and the jackpot the server reported.
        assertEquals(after - cost + spins().getLast().getLong("win") + spins().getLast().getLong("jackpot"), credits());
        settle();
    }

    @Test
    void autoSpinPlaysASeriesUntilStopped() {
        sky(1000);
        click(W, H, 220, 140);
        click(W, H, 160, 140);
        // Waits for two paid spins, since free spins from a feature don't count.
        for (int i = 0; i < 300 && spins().stream().filter(s -> !s.getBoolean("free")).count() < 2; i++) host.run("tick 10");
        // A feature has already stopped the series when the button no longer counts down.
        if (screen().contains("] Осталось ")) click(W, H, 160, 140);
        settle();
        List<CompoundTag> spins = spins();
        // The series goes on from spin to spin; a feature that its first spin triggers ends it there.
        assertEquals(spins.getFirst().contains("trigger") || spins.getFirst().getBoolean("pick"), spins.stream().filter(s -> !s.getBoolean("free")).count() == 1, spins.toString());
        host.run("tick 100");
        // A hundred more ticks bring no new spin, so the series really stopped.
        assertEquals(spins.size(), spins().size());
    }

    @Test
    void theWheelOverTheBetChangesItAndARightClickOnAutoCyclesTheSeriesLength() {
        sky(100_000);
        host.run("scroll -1 " + at(W, H, 50, 140));
        click(W, H, 220, 140);
        // 25 spins, then 50, 100, and past the server's cap of 100 back to 10
        for (int i = 0; i < 3; i++) host.run("click " + at(W, H, 160, 140) + " right");
        click(W, H, 160, 140);
        // Waits while the series counter is still shown.
        for (int i = 0; i < 1000 && screen().contains("] Осталось "); i++) host.run("tick 10");
        settle();
        List<CompoundTag> paid = replies().stream().filter(r -> r.contains("spin") && !r.getCompound("spin").getBoolean("free")).toList();
        // The paid spins use the bet at index 2.
        assertEquals(SlotService.bets().get(2), paid.getFirst().getLong("bet"));
        // A feature that a spin triggers ends the series there.
        assertTrue(paid.size() == 10 || spins().stream().anyMatch(s -> s.contains("trigger") || s.getBoolean("pick")), spins().toString());
    }

    @Test
    void thePaytableRecordsMuteGameSwitchAndBackButtons() {
        sky(1000);
        click(W, H, 220, 228);
        assertTrue(screen().contains("] 3:14  4:48  5:192\n"));
        click(W, H, 100, 100);
        click(W, H, 220, 162);
        host.run("tick");
        // The game switch button sets the session's game to 1.
        assertEquals(1, session().getInt("game"));
        click(W, H, 220, 228);
        assertTrue(screen().contains("] 8:448  10:1 121  12:2 241\n"));
        click(W, H, 100, 100);
        click(W, H, 220, 210);
        assertTrue(screen().contains("] Рекорды казино\n"));
        click(W, H, 100, 100);
        click(W, H, 245, 8);
        // Muting removes the ♫ mark from the screen.
        assertFalse(screen().contains("♫"));
        click(W, H, 245, 8);
        click(W, H, 230, 244);
        assertTrue(screen().startsWith("screen CasinoScreen"));
    }

    @Test
    void aBoughtBonusOffersTheModeChoiceThenPlaysItsFreeSpins() {
        sky(100_000);
        click(W, H, 220, 140);
        click(W, H, 220, 195);
        host.run("tick 2");
        // Buying the bonus enters state 1, the mode choice, without spinning.
        assertEquals(1, session().getInt("state"));
        assertTrue(screen().contains("] Выбери фриспины ("));
        click(W, H, 80, 60);
        host.run("tick 2");
        assertEquals(2, session().getInt("state"));
        // Clicking the first mode enters state 2 with fsMode 1.
        assertEquals(1, session().getInt("fsMode"));
        // The free spins run until state is back to 0, and fsLeft has then reached 0.
        for (int i = 0; i < 500 && session().getInt("state") != 0; i++) host.run("tick 20");
        assertEquals(0, session().getInt("fsLeft"));
        settle();
    }

    @Test
    void theOwnerSeesTheBankTakesCoinsIntoItAndWithdrawsIt() {
        ServerPlayer p = host.player(me);
        // The test's player places a machine of its own at 1003 64 1000, takes three 100-ruble
        // items and opens it.
        host.run(me + " give wsslots:slot_machine", me + " use 1003 64 1000", me + " give wsslots:ruble_100 3", me + " use 1003 64 1000");
        click(320, 252, 20, 60);
        host.run(me + " shiftclick 28", "tick 2");
        String owner = screen();
        assertTrue(owner.contains("] Твой автомат\n") && owner.contains("] 300\n") && owner.contains("] +300\n"), owner);
        click(W, H, 120, 98);
        host.run("tick");
        // Withdrawing empties the bank and returns the three ruble items to inventory slot 0.
        assertEquals(0, reply().getLong("bank"));
        assertEquals(3, p.getInventory().items.get(0).getCount());
    }

    @Test
    void aPickClickInTheCasinoOpensTheCellClicked() {
        CompoundTag s = session();
        s.putInt("state", SlotService.PICK);
        s.putIntArray("board", new int[]{0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        s.putInt("lives", 1);
        s.putDouble("pickScale", 1);
        // The session is set up before the screen opens: a pick state with one life and a board
        // whose cell 1 holds 3.
        s.putLong("bet", 10);
        sky(1000);
        // The centre of the second cell: 40 + 44 + 22 across, 28 + 14 down.
        click(W, H, 40 + 44 + 22, 28 + 14);
        host.run("tick");
        // The server reveals what the clicked cell holds, shown in pickShown at index 1.
        assertEquals(3, reply().getIntArray("pickShown")[1]);
    }

    @Test
    void aSpinPlaysBackItsStepsHoldingTheWinAndJackpotUntilTheyAreCounted() {
        ServerPlayer p = sky(1000);
        CompoundTag spin = new CompoundTag(), won = new CompoundTag(), last = new CompoundTag();
        spin.putInt("game", 0);
        spin.putLong("win", 500);
        spin.putLong("jackpot", 2000);
        spin.putInt("jackpotTier", 2);
        won.putIntArray("g", new int[]{1, 2, 3, 1, 4, 5, 1, 6, 7, 2, 3, 4, 5, 6, 7});
        // Bits 0, 3 and 6 mark the grid cells holding symbol 1 in the first step.
        won.putLong("rm", 0b1001001);
        won.putDouble("sw", 500);
        ListTag wins = new ListTag();
        wins.add(new IntArrayTag(new int[]{1, 1, 3, 0b1001001, 0}));
        won.put("w", wins);
        last.putIntArray("g", new int[]{8, 2, 3, 8, 4, 5, 8, 6, 7, 2, 3, 4, 5, 6, 7});
        ListTag steps = new ListTag();
        steps.add(won);
        steps.add(last);
        spin.put("steps", steps);
        // A copy of the last reply keeps the rest of the state unchanged; the credits sent are
        // 1000 + 500 + 2000 = 3500.
        CompoundTag state = reply().copy();
        state.put("spin", spin);
        state.putLong("bet", 10);
        state.putLong("credits", 3500);
        PacketDistributor.sendToPlayer(p, new UpdatePayload(state));
        host.run("tick 30");
        // While the steps play back, the screen still shows the 1000 held before the spin.
        assertTrue(screen().contains("] 1 000\n"));
        for (int i = 0; i < 100 && !screen().contains("] Крупный выигрыш!\n"); i++) host.run("tick");
        click(W, H, 100, 60);
        String jackpot = screen();
        // After the big-win banner the win is counted to 1500, and the jackpot tier is named but
        // not yet counted.
        assertTrue(jackpot.contains("] Гранд\n") && jackpot.contains("] 1 500\n"), jackpot);
        host.run("key space");
        // Space counts the jackpot, bringing the shown credits to 3500.
        assertTrue(screen().contains("] 3 500\n"));
    }

    @Test
    void aSpinIsRefusedWithoutCreditsAndAServersRefusalStopsAutoPlay() {
        sky(5);
        click(W, H, 120, 140);
        assertTrue(screen().contains("] Не хватает денег на счету\n"));
        // A spin the player can't pay for is refused on the screen, and nothing is sent.
        assertTrue(replies().stream().noneMatch(r -> r.contains("spin") || r.contains("msg")), "the screen sends no spin");
        // Bob owns a new machine whose bank is empty, and the test's player reopens the casino at
        // it.
        host.run("/casino credits " + me + " add 1000", "Bob tp 1003.5 64 1002.5", "Bob give wsslots:slot_machine", "Bob use 1003 64 1000",
                me + " close", me + " use 1003 64 1000");
        click(320, 252, 20, 60);
        click(W, H, 160, 140);
        assertTrue(screen().contains("] В банке автомата мало денег для такой ставки\n"));
        host.run("tick 100");
        assertEquals(1, replies().stream().filter(r -> r.getString("msg").equals("message.wsslots.bank_low")).count());
        // The refused spin cost nothing: 5 plus the added 1000.
        assertEquals(1005, credits());
    }
}
