/*
 * Exercises the slot machine casino on a server host. Players are put beside the block at AT and
 * open its menu. act and spin send ActionPayloads straight to the server's handler, wait two ticks
 * and return the newest UpdatePayload tag, whose fields (credits, state, spin, msg and others) the
 * tests assert. Balances and round state live in the SlotService session tag, which tests read and
 * sometimes write directly to force a state. calibrated must run before spins that need the
 * tunings or the board scale, since it waits until they exist. The tests cover ownership, deposits
 * and bank, the sky, pearl and arcade games, bought bonuses, cases, persistence across a restart
 * and refusals.
 */
package ru.zentedex.slots;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.block.SlotMachineBlockEntity;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.CasinoData;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.ActionPayload;
import ru.zentedex.slots.network.ShowPayload;
import ru.zentedex.slots.network.UpdatePayload;

class CasinoTest extends HostTest {
    /**
     * The casino's block position. near puts players at 1000.5 64 1003.5, three blocks away in z.
     */
    static final BlockPos AT = new BlockPos(1000, 64, 1000);

    @BeforeEach
    void start() {
        // The two-tick minimum between spins matches the two ticks act runs after each action.
        SlotsConfig.MIN_SPIN_TICKS.set(2);
    }

    /**
     * Spins until both services have a tuning and the board scale is positive. There is no
     * timeout, so if these never appear the test hangs here.
     */
    static void calibrated() {
        while (SlotService.tuning() == null || ArcadeService.tuning() == null || CasinoService.boardScale() <= 0) Thread.onSpinWait();
    }

    /** A player standing by the casino spot; an operator when asked. */
    ServerPlayer near(String name, boolean op) {
        ServerPlayer p = host.player(name);
        // Ops through the server's op list; the tests show an op's machine becomes a house machine
        // and that only an op may use /slots house.
        if (op) host.server().op(p.getGameProfile());
        host.run(name + " tp 1000.5 64 1003.5");
        return p;
    }

    /** The owner places a slot machine by hand; it turns into the casino at once. */
    SlotMachineBlockEntity casino(String owner, boolean op) {
        near(owner, op);
        // Using the held item against the spot puts the machine at AT. The cast expects a
        // SlotMachineBlockEntity to be there.
        host.run(owner + " give wsslots:slot_machine", owner + " use 1000 64 1000");
        return (SlotMachineBlockEntity) host.server().overworld().getBlockEntity(AT);
    }

    /** The player opens the casino with credits from the console. */
    ServerPlayer player(String name, long credits) {
        ServerPlayer p = near(name, false);
        // Credits are added from the console only when positive, so player(name, 0) just opens the
        // menu.
        if (credits > 0) host.run("/casino credits " + name + " add " + credits);
        host.run(name + " use 1000 64 1000");
        return p;
    }

    /** A client click: the action payload to the server's handler, then the cooldown passes. */
    CompoundTag act(ServerPlayer p, int action, int arg) {
        // The payload goes to the server connection as if the client had sent it. The two ticks
        // let the server handle it and send its update.
        p.connection.receive(new ActionPayload(action, arg));
        host.run("tick 2");
        return last(p);
    }

    /** A paid spin from the base game: a feature that an earlier random spin triggered is put aside first. */
    CompoundTag spin(ServerPlayer p, int arg) {
        // Forcing IDLE discards any free-spin or pick state an earlier random spin left, so the
        // spin is charged as a base-game bet.
        SlotService.session(p).putInt("state", SlotService.IDLE);
        return act(p, SlotService.ACT_SPIN, arg);
    }

    static List<CompoundTag> updates(ServerPlayer p) {
        return p.connection.sent.stream().filter(UpdatePayload.class::isInstance).map(u -> ((UpdatePayload) u).data()).toList();
    }

    static CompoundTag last(ServerPlayer p) {
        List<CompoundTag> all = updates(p);
        // An empty tag when nothing was sent lets getters return 0, an empty string or false
        // instead of failing.
        return all.isEmpty() ? new CompoundTag() : all.get(all.size() - 1);
    }

    static long credits(ServerPlayer p) { return SlotService.session(p).getLong("credits"); }

    @Test
    void placingOrUsingASlotMachineMakesTheCasinoKeepingFacingAndOwner() {
        ServerPlayer alice = near("Alice", false);
        // Yaw 90 before placing yields a FACING of EAST.
        alice.setYRot(90);
        SlotMachineBlockEntity placed = casino("Alice", false);
        BlockState state = host.server().overworld().getBlockState(AT);
        assertTrue(state.is(WsSlots.CASINO.get()));
        assertEquals(Direction.EAST, state.getValue(SlotMachineBlock.FACING));
        assertEquals(alice.getUUID(), placed.owner());
        assertFalse(placed.isHouse());

        BlockPos old = AT.offset(3, 0, 0);
        // The second machine is given Alice as owner before Bob uses it, which shows that
        // converting it into a casino keeps the stored owner.
        host.run("Bob place 1003 64 1000 wsslots:slot_machine");
        ((SlotMachineBlockEntity) host.server().overworld().getBlockEntity(old)).setOwner(alice.getUUID(), "Alice");
        String out = host.run("Bob tp 1003 64 1002", "Bob use 1003 64 1000");
        assertTrue(out.contains("[Bob] [actionbar] Автомат стал казино"), out);
        assertTrue(host.server().overworld().getBlockState(old).is(WsSlots.CASINO.get()));
        assertEquals("Alice", ((SlotMachineBlockEntity) host.server().overworld().getBlockEntity(old)).ownerName());

        // An operator's converted machine has no owner and is a house machine.
        near("Op", true);
        host.run("Op place 1006 64 1000 wsslots:slot_machine", "Op tp 1006 64 1002", "Op use 1006 64 1000");
        SlotMachineBlockEntity house = (SlotMachineBlockEntity) host.server().overworld().getBlockEntity(AT.offset(6, 0, 0));
        assertNull(house.owner());
        assertTrue(house.isHouse());
    }

    @Test
    void theCasinoMenuTakesCoinsIntoCreditsOrTheOwnersBankAndGivesTheRestBackOnClose() {
        SlotMachineBlockEntity machine = casino("Alice", false);
        ServerPlayer bob = player("Bob", 0);
        assertTrue(bob.containerMenu instanceof SlotMenu menu && menu.casino && menu.pos.equals(AT));
        assertTrue(host.server().overworld().getBlockState(AT).getValue(SlotMachineBlock.LIT));
        assertTrue(last(bob).contains("casinoState") && last(bob).contains("arcade"));
        // While Bob has the menu open, another player's use is consumed without opening a menu.
        assertTrue(host.run("Carol tp 1000 64 1002", "Carol use 1000 64 1000").contains("CONSUME"));
        assertNull(host.player("Carol").containerMenu);

        // Three 100-ruble coins shift-clicked from slot 28 become 300 credits, reported as
        // deposit.
        host.run("Bob give wsslots:ruble_100 3", "Bob shiftclick 28");
        assertEquals(300, credits(bob));
        assertEquals(300, last(bob).getLong("deposit"));
        // Emeralds are not taken as credits: they stay in the menu's first slot and return to the
        // inventory on close.
        host.run("Bob give minecraft:emerald 5", "Bob shiftclick 28");
        assertEquals(5, bob.containerMenu.slots.get(0).getItem().getCount());
        host.run("Bob close");
        assertEquals(5, bob.getInventory().getItem(0).getCount());
        assertFalse(host.server().overworld().getBlockState(AT).getValue(SlotMachineBlock.LIT));

        // The owner's coins go to the machine's bank rather than to credits.
        ServerPlayer alice = player("Alice", 0);
        host.run("Alice give wsslots:ruble_1000", "Alice shiftclick 28");
        assertEquals(1000, machine.bank());
        assertEquals(1000, last(alice).getLong("bankDeposit"));
        assertEquals(0, credits(alice));

        host.run("Alice close");
        player("Bob", 0);
        // Cashout returns the 300 credits as three 100-ruble coins in inventory slot 1, since slot
        // 0 holds the emeralds.
        assertEquals(300, act(bob, SlotService.ACT_CASHOUT, 0).getLong("cashout"), "credits go back as coins");
        assertEquals(0, credits(bob));
        assertEquals(3, bob.getInventory().getItem(1).getCount());
        assertTrue(bob.getInventory().getItem(1).is(WsSlots.RUBLE_100.get()));
    }

    @Test
    void skySpinsChargeTheLadderBetOrTheAnteAndHouseMachinesPayJackpotsToAllSpectators() {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 100_000);
        ServerPlayer carol = near("Carol", false);
        long before = credits(bob);
        // Argument 2 charges 5: the balance becomes old − 5 + win + jackpot, and 5 is added to
        // dayBet.
        CompoundTag reply = act(bob, SlotService.ACT_SPIN, 2);
        CompoundTag spin = reply.getCompound("spin");
        assertEquals(before - 5 + spin.getLong("win") + spin.getLong("jackpot"), reply.getLong("credits"));
        assertEquals(5, SlotService.session(bob).getLong("dayBet"));
        assertFalse(spin.getList("steps", 10).isEmpty());

        before = credits(bob);
        // Adding ANTE_FLAG raises that charge to 7.
        spin = spin(bob, 2 | SlotService.ANTE_FLAG).getCompound("spin");
        assertEquals(before - 7 + spin.getLong("win") + spin.getLong("jackpot"), credits(bob));

        // Lowering tier 2's turnover to 100 lets the 100-credit spin with argument 6 win the tier
        // 2 jackpot of 20000. The top list shows this as x200, that is 20000 / 100.
        SlotsConfig.JACKPOT_TURNOVER[2].set(100L);
        before = credits(bob);
        spin = spin(bob, 6).getCompound("spin");
        assertEquals(2, spin.getInt("jackpotTier"));
        assertEquals(20_000, spin.getLong("jackpot"));
        assertEquals(before - 100 + spin.getLong("win") + 20_000, credits(bob));
        assertEquals(20_000, CasinoData.get(host.server()).pools[2]);
        assertTrue(host.run("/slots top").contains("1. Bob — 20000 (x200)"));
        // Carol stands nearby without the menu open, yet receives the announcement and three
        // ShowPayloads.
        assertTrue(carol.shown.contains("Bob сорвал джекпот «Гранд»: 20000 ₽!"));
        assertEquals(3, carol.connection.sent.stream().filter(ShowPayload.class::isInstance).count());
    }

    @Test
    void aBoughtRoundLetsThePlayerChooseTheModeRefusesTheBoardAndPlaysItsFreeSpinsOutAtItsBet() {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 100_000);
        // The price for bet 1 in the sky game, computed from the same tuning the server uses.
        long price = SlotService.buyPrice(SlotService.tuning(), SlotService.GAME_SKY, 1);
        CompoundTag reply = act(bob, SlotService.ACT_BUY, 0);
        assertEquals(price, reply.getLong("bought"));
        assertEquals(SlotService.CHOOSE, reply.getInt("state"));
        assertEquals(10, reply.getInt("pendingFs"));
        // The board is refused while the bought round waits for a choice, and nothing beyond the
        // price is charged.
        assertEquals("message.wsslots.finish_bonus", act(bob, CasinoService.ACT_BOARD, 1).getString("msg"));
        assertEquals(100_000 - price, credits(bob));
        // Mode 3 leaves the state at CHOOSE, while mode 2 starts the free spins.
        assertEquals(SlotService.CHOOSE, act(bob, SlotService.ACT_CHOOSE, 3).getInt("state"));
        reply = act(bob, SlotService.ACT_CHOOSE, 2);
        assertEquals(SlotService.FREE_SPINS, reply.getInt("state"));
        assertEquals(2, reply.getInt("fsMode"));
        // Spins at argument 0 until the state leaves FREE_SPINS, capped at 200 spins.
        for (int i = 0; i < 200 && reply.getInt("state") == SlotService.FREE_SPINS; i++) reply = act(bob, SlotService.ACT_SPIN, 0);
        assertEquals(SlotService.IDLE, reply.getInt("state"));
        assertTrue(reply.getCompound("spin").getBoolean("free"));
        assertEquals(reply.getLong("fsTotal"), reply.getCompound("spin").getLong("fsEnd"));
        // The balance equals start − price + fsTotal, so the free spins charge nothing and pay
        // fsTotal in all. The bet stays at the bought 1.
        assertEquals(100_000 - price + reply.getLong("fsTotal"), credits(bob));
        assertEquals(1, SlotService.session(bob).getLong("bet"));
    }

    @Test
    void thePearlGameIsSwitchedBetweenRoundsAndThePickBonusPaysItsSumWhenTheLivesRunOut() {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 1000);
        // ACT_GAME with argument 1 selects pearl, and the next spin reports that game.
        assertEquals(SlotService.GAME_PEARL, act(bob, SlotService.ACT_GAME, 1).getInt("game"));
        assertEquals(SlotService.GAME_PEARL, act(bob, SlotService.ACT_SPIN, 0).getCompound("spin").getInt("game"));
        // With the pearl game turned off in config, the next spin falls back to sky.
        SlotsConfig.PEARL_GAME.set(false);
        assertEquals(SlotService.GAME_SKY, spin(bob, 0).getCompound("spin").getInt("game"));

        // Builds a pick round in the session by hand: 12 cells with 5, 3 and 2 at cells 0, 3 and
        // 6, one life and bet 10.
        CompoundTag s = SlotService.session(bob);
        s.putInt("state", SlotService.PICK);
        s.putIntArray("board", new int[]{5, 0, 0, 3, 0, 0, 2, 0, 0, 0, 0, 0});
        s.putInt("open", 0);
        s.putInt("lives", 1);
        s.putInt("pickSum", 0);
        s.putInt("pendingFs", 0);
        s.putDouble("pickScale", 1.0);
        s.putLong("bet", 10);
        s.putBoolean("srcHouse", true);
        long before = credits(bob);
        act(bob, SlotService.ACT_PICK, 0);
        // Picking cell 0 again adds nothing: after cell 3 the sum is 5 + 3 = 8. Only opened cells
        // are shown; the rest read −1.
        act(bob, SlotService.ACT_PICK, 0);
        CompoundTag reply = act(bob, SlotService.ACT_PICK, 3);
        assertEquals(8, reply.getInt("pickSum"));
        assertArrayEquals(new int[]{5, -1, -1, 3, -1, -1, -1, -1, -1, -1, -1, -1}, reply.getIntArray("pickShown"));
        // Cell 1 holds 0 and costs the last life.
        assertEquals(0, act(bob, SlotService.ACT_PICK, 1).getInt("lives"));
        // The next pick ends the round. pickWin 80 equals sum 8 × bet 10 × pickScale 1.0; it is
        // added to credits and the state returns to IDLE.
        reply = act(bob, SlotService.ACT_PICK, 2);
        assertEquals(80, reply.getLong("pickWin"));
        assertEquals(SlotService.IDLE, reply.getInt("state"));
        assertEquals(before + 80, credits(bob));
    }

    @Test
    void anOwnedCasinoNeedsItsBankToCoverBetsTakesTheStakesAndRefundsTheBankWhenBroken() {
        SlotMachineBlockEntity machine = casino("Alice", false);
        calibrated();
        ServerPlayer bob = player("Bob", 1000);
        // A fresh owned casino's bank is empty, so even an argument 0 spin is refused.
        assertEquals("message.wsslots.bank_low", act(bob, SlotService.ACT_SPIN, 0).getString("msg"));
        host.run("Bob close");
        ServerPlayer alice = player("Alice", 1000);
        host.run("Alice give wsslots:ruble_100 3", "Alice shiftclick 28");
        // The owner may not play their own machine.
        assertEquals("message.wsslots.own_machine", act(alice, SlotService.ACT_SPIN, 0).getString("msg"));
        host.run("Alice close", "Bob use 1000 64 1000");
        long win = act(bob, SlotService.ACT_SPIN, 0).getCompound("spin").getLong("win");
        // With 300 in the bank, the spin moves 1 credit from the player to the bank and the win
        // back: bank 301 − win, player 999 + win.
        assertEquals(301 - win, machine.bank());
        assertEquals(999 + win, credits(bob));
        host.run("Bob close", "Alice use 1000 64 1000");
        // The owner withdraws the whole bank as coins whose Currency values sum to it, leaving the
        // bank at 0.
        assertEquals(301 - win, act(alice, SlotService.ACT_OWNER_WITHDRAW, 0).getLong("cashout"));
        assertEquals(0, machine.bank());
        assertEquals(301 - win, alice.getInventory().items.stream().mapToLong(ru.zentedex.slots.game.Currency::valueOf).sum());

        // Shift-clicking slot 28 again puts some of those coins back, so the bank is positive
        // before the break.
        host.run("Alice shiftclick 28", "Alice close");
        long bank = machine.bank();
        assertTrue(bank > 0);
        // Breaking the block records the bank as the owner's refund in CasinoData. Opening a newly
        // placed casino later reports it and adds it to credits.
        host.run("Alice break 1000 64 1000");
        assertEquals(bank, CasinoData.get(host.server()).refunds.get(alice.getUUID()));
        casino("Alice", false);
        host.run("Alice use 1000 64 1000");
        assertEquals(bank, last(alice).getLong("refund"));
        assertEquals(1000 + bank, credits(alice));
    }

    @Test
    void theCasinoKeepsItsFacingAndBankAcrossARestartForPlayAndTheRefund() {
        near("Alice", false).setYRot(90);
        casino("Alice", false);
        player("Alice", 0);
        host.run("Alice give wsslots:ruble_100 3", "Alice shiftclick 28");
        // After the restart the facing and the 300 bank remain, so Carol's 1-credit spin leaves
        // 301 − win.
        host.restart();
        calibrated();
        assertEquals(Direction.EAST, host.server().overworld().getBlockState(AT).getValue(SlotMachineBlock.FACING));
        long win = act(player("Carol", 1000), SlotService.ACT_SPIN, 0).getCompound("spin").getLong("win");
        assertEquals(301 - win, ((SlotMachineBlockEntity) host.server().overworld().getBlockEntity(AT)).bank());
        // Alice is brought back within reach before breaking the block.
        host.run("Carol close", "Alice tp 1000.5 64 1003.5", "Alice break 1000 64 1000");
        assertEquals(301 - win, CasinoData.get(host.server()).refunds.get(host.player("Alice").getUUID()));
    }

    @Test
    void arcadeRoundsOfFlightFrontAndBobrChargeTheBetOrTheBuyPrice() {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 100_000);
        long before = credits(bob);
        // For flight, BUY_FLAG alone gives a round with buy false that charges 1.
        CompoundTag round = act(bob, ArcadeService.ACT_FLIGHT, ArcadeService.BUY_FLAG).getCompound("arcadeResult");
        assertEquals(ArcadeService.GAME_FLIGHT, round.getInt("game"));
        assertFalse(round.getBoolean("buy"));
        assertEquals(before - 1 + round.getLong("win"), credits(bob));

        before = credits(bob);
        // Front's buy price at bet 1 with 10 free spins. The round with 3 | SIDE_FLAG | BUY_FLAG
        // costs exactly that and reports 10 fsSpins.
        long price = ArcadeService.buyPrice(ArcadeService.GAME_FRONT, 1, 10);
        round = act(bob, ArcadeService.ACT_FRONT, 3 | ArcadeService.SIDE_FLAG | ArcadeService.BUY_FLAG).getCompound("arcadeResult");
        assertEquals(price, round.getLong("cost"));
        assertEquals(10, round.getInt("fsSpins"));
        assertEquals(before - price + round.getLong("win"), credits(bob));

        before = credits(bob);
        round = act(bob, ArcadeService.ACT_BOBR, 0).getCompound("arcadeResult");
        assertEquals(ArcadeService.GAME_BOBR, round.getInt("game"));
        assertEquals(before - 1 + round.getLong("win"), credits(bob));

        // Arcade rounds are refused while free spins are under way.
        SlotService.session(bob).putInt("state", SlotService.FREE_SPINS);
        assertEquals("message.wsslots.finish_bonus", act(bob, ArcadeService.ACT_FLIGHT, 0).getString("msg"));
    }

    @Test
    void casesGivePrizesThatAreWithdrawnSoldOrUpgradedAndTheBoardPlaysARound() throws IOException {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 10_000);
        // One emerald prize per case; the count and value are filled in per case.
        String emeralds = "\"items\": [{\"item\": \"minecraft:emerald\", \"count\": %d, \"value\": %d, \"weight\": 1}]";
        Files.writeString(dir.resolve("config/wsslots-cases.json"), "{\"format\": 2, \"cases\": ["
                + "{\"id\": \"bronze\", \"nameRu\": \"Б\", \"nameEn\": \"B\", \"daily\": true, " + emeralds.formatted(4, 60) + "},"
                + "{\"id\": \"silver\", \"nameRu\": \"С\", \"nameEn\": \"S\", \"daily\": true, \"minLevel\": 5, " + emeralds.formatted(4, 60) + "},"
                + "{\"id\": \"miner\", \"nameRu\": \"Ш\", \"nameEn\": \"M\", " + emeralds.formatted(8, 120) + "}]}");
        // Reload reports the three cases, one of which counts as an upgrade target.
        assertTrue(host.run("/casino reload").contains("Casino cases: 3 cases, 1 upgrade targets"));

        // The daily bronze case gives an emerald; opening it again is refused as done for the day.
        CompoundTag reply = act(bob, CasinoService.ACT_CASE, 0);
        assertEquals("minecraft:emerald", reply.getCompound("caseResult").getCompound("prize").getString("id"));
        assertEquals("message.wsslots.daily_done", act(bob, CasinoService.ACT_CASE, 0).getString("msg"));
        // Silver needs level 5, so it is refused.
        assertEquals("message.wsslots.daily_level", act(bob, CasinoService.ACT_CASE, 1).getString("msg"));
        // The paid miner case costs 134 and adds a second prize, so two items are held.
        reply = act(bob, CasinoService.ACT_CASE, 2);
        assertEquals(10_000 - 134, reply.getLong("credits"));
        assertEquals(2, reply.getCompound("casinoState").getList("items", 10).size());

        // Withdrawing item 0 gives the bronze prize's 4 emeralds.
        act(bob, CasinoService.ACT_WITHDRAW, 0);
        assertEquals(4, bob.getInventory().items.stream().filter(st -> st.is(net.minecraft.world.item.Items.EMERALD))
                .mapToInt(ItemStack::getCount).sum());
        // Selling the remaining item, valued 120, deposits 108, that is 90% of 120.
        reply = act(bob, CasinoService.ACT_SELL, 0);
        assertEquals(108, reply.getLong("deposit"));
        assertEquals(10_000 - 134 + 108, credits(bob));

        long before = credits(bob);
        // The upgrade stakes 100 credits at chance 0.92 × 100 / 120 ≈ 0.767. A win leaves one item
        // held, a loss none.
        CompoundTag up = act(bob, CasinoService.ACT_UPGRADE, -7).getCompound("upgradeResult");
        assertEquals(0.92 * 100 / 120, up.getDouble("chance"), 1e-9);
        assertEquals(before - 100, credits(bob));
        assertEquals(up.getBoolean("win") ? 1 : 0, SlotService.session(bob).getList("items", 10).size());

        before = credits(bob);
        // Board argument 1 bets 2.
        CompoundTag board = act(bob, CasinoService.ACT_BOARD, 1).getCompound("boardResult");
        assertEquals(2, board.getLong("bet"));
        assertEquals(before - 2 + board.getLong("win"), credits(bob));
    }

    @Test
    void aWithdrawnEnchantedPrizeKeepsItsEnchantmentsAcrossARestart() throws IOException {
        casino("Op", true);
        calibrated();
        // Erin is this test's own: the casino keeps each player's last spin tick across servers in one process
        ServerPlayer erin = player("Erin", 1000);
        Files.writeString(dir.resolve("config/wsslots-cases.json"), "{\"format\": 2, \"cases\": [{\"id\": \"mace\", \"nameRu\": \"М\", \"nameEn\": \"M\", \"items\": "
                + "[{\"item\": \"minecraft:mace[enchantments={levels:{'minecraft:density':5}}]\", \"count\": 1, \"value\": 60, \"weight\": 1}]}]}");
        host.run("/casino reload");
        act(erin, CasinoService.ACT_CASE, 0);
        act(erin, CasinoService.ACT_WITHDRAW, 0);
        // The withdrawn mace lands in inventory slot 0 with its enchantment set.
        ItemStack prize = erin.getInventory().items.get(0);
        assertFalse(prize.getEnchantments().equals(ItemEnchantments.EMPTY));
        host.restart();
        // After the restart the player's stack matches in item and components, enchantments
        // included.
        assertTrue(ItemStack.isSameItemSameComponents(prize, host.player("Erin").getInventory().items.get(0)));
    }

    @Test
    void spinsAreRefusedWithoutCreditsOverTheDailyLossLimitAndWithTheMenuClosed() {
        casino("Op", true);
        calibrated();
        ServerPlayer bob = player("Bob", 4);
        // 4 credits fall short of the 5 that argument 2 costs.
        assertEquals("message.wsslots.no_credits", act(bob, SlotService.ACT_SPIN, 2).getString("msg"));
        // A daily loss limit of 2 refuses argument 1 with ante before charging, so credits stay 4.
        SlotsConfig.DAILY_LOSS_LIMIT.set(2L);
        assertEquals("message.wsslots.loss_limit", act(bob, SlotService.ACT_SPIN, 1 | SlotService.ANTE_FLAG).getString("msg"));
        assertEquals(4, credits(bob));
        host.run("Bob close");
        // With the menu closed, spin and board actions send nothing back.
        int sent = bob.connection.sent.size();
        act(bob, SlotService.ACT_SPIN, 0);
        act(bob, CasinoService.ACT_BOARD, 0);
        assertEquals(sent, bob.connection.sent.size());
    }

    @Test
    void slotsHouseMarksAMachineForTheServerAndRefusesOtherBlocks() {
        SlotMachineBlockEntity machine = casino("Alice", false);
        // A non-op player cannot run the command at all.
        assertTrue(host.run("Alice /slots house 1000 64 1000").contains("Unknown or incomplete command"));
        assertTrue(host.run("/slots house 1000 64 1000").contains("Автомат теперь серверный ("));
        assertTrue(machine.isHouse());
        // Passing false clears the house mark.
        host.run("/slots house 1000 64 1000 false");
        assertFalse(machine.isHouse());
        // A position without a slot machine is refused with a message.
        assertTrue(host.run("/slots house 1000 63 1000").contains("Здесь нет игрового автомата"));
    }
}
