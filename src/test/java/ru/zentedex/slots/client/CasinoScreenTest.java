/*
 * Client tests for the casino lobby screen on its 320×252 canvas: game cards, case opening,
 * backpack, upgrade, board and cashier tabs. Tests set up credits or session items, click at
 * canvas coordinates, advance ticks for animations, then compare the screen's text with the
 * session and the last reply. Prices and sell rates are checked through the credit totals, for
 * example sales paying 90% of an item's value.
 */
package ru.zentedex.slots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.game.SlotService;

class CasinoScreenTest extends CasinoClient {
    static final int W = 320, H = 252;

    /**
     * Tabs are 45 wide from x 4, and the click lands 5 in: tab 2 is clicked at x 99.
     */
    String tab(int i) { return click(W, H, 4 + i * 45 + 5, 25); }

    CompoundTag session() { return SlotService.session(host.player(me)); }

    @Test
    void lobbyCardsOpenTheirGamesWhichGoBackToTheLobby() {
        open(1000);
        tab(0);
        String lobby = screen();
        assertTrue(lobby.contains("] 2 000\n") && lobby.contains("] 20 000\n") && lobby.contains("] Пока тихо\n"), lobby);
        String[] screens = {"SlotScreen", "SlotScreen", "FlightScreen", "ReelScreen", "ReelScreen"};
        for (int game = 0; game < 5; game++) {
            click(W, H, 12 + game * 44, 60);
            assertTrue(screen().startsWith("screen " + screens[game]));
            if (game < 2) assertEquals(game, session().getInt("game"));
            // Slot screens have a 256×252 canvas with back at 230,244; the other games use 400×270
            // with back at 350,240.
            if (game < 2) click(256, 252, 230, 244);
            else click(400, 270, 350, 240);
            assertTrue(screen().startsWith("screen CasinoScreen"));
        }
    }

    @Test
    void theWheelScrollsTheBackpackARowAtATime() {
        ListTag items = new ListTag();
        for (int i = 0; i < 30; i++) {
            CompoundTag item = new CompoundTag();
            item.putString("id", "minecraft:stone");
            item.putLong("v", 7000 + i);
            items.add(item);
        }
        // Thirty stone items worth 7000 to 7029 are put into the session before the screen opens,
        // so the backpack shows them from the start.
        session().put("items", items);
        open(1000);
        tab(2);
        String first = "] " + SlotScreen.compact(7000) + "\n", last = "] " + SlotScreen.compact(7029) + "\n";
        assertTrue(screen().contains(first) && !screen().contains(last));
        host.run("scroll -1");
        // One wheel step down scrolls a whole row, showing the last item and hiding the first.
        assertTrue(screen().contains(last) && !screen().contains(first));
    }

    @Test
    void aCaseRollsThePrizeWhichIsSoldOrOpenedAgainAndTheBackpackWithdrawsUpgradesAndSellsAll() {
        ServerPlayer p = open(1000);
        tab(1);
        assertTrue(screen().contains("] 0.37%\n"));
        click(W, H, 160, 230);
        click(W, H, 220, 230);
        host.run("tick 36");
        assertTrue(screen().contains("] Продать "));
        long prize = session().getList("items", 10).getCompound(0).getLong("v");
        click(W, H, 80, 215);
        host.run("tick");
        // Selling pays 90% of the prize value, rounded.
        assertEquals(1000 + Math.round(prize * 0.9), credits());
        assertTrue(screen().contains("] " + SlotScreen.compact(credits()) + "\n"));

        click(W, H, 312, 80);
        click(W, H, 312, 80);
        click(W, H, 170, 60);
        click(W, H, 220, 230);
        host.run("tick 36");
        click(W, H, 180, 215);
        host.run("tick 36");
        // The case chosen by the clicks above costs 81 per opening, and it is opened twice.
        assertEquals(1000 + Math.round(prize * 0.9) - 2 * 81, credits());
        click(W, H, 5, 100);
        tab(2);
        click(W, H, 20, 60);
        click(W, H, 160, 200);
        host.run("tick");
        // Withdrawing moves the backpack item into the player's inventory as one stack.
        assertEquals(1, p.getInventory().items.stream().filter(s -> !s.isEmpty()).count());
        click(W, H, 20, 60);
        click(W, H, 270, 200);
        String upgrade = screen();
        // The upgrade stakes the backpack item, so no account money is offered.
        assertTrue(upgrade.contains("] Ставишь\n") && !upgrade.contains("] Деньги со счёта\n"), upgrade);
        long left = session().getList("items", 10).getCompound(0).getLong("v"), credits = credits();
        tab(2);
        click(W, H, 250, 220);
        host.run("tick");
        // Selling everything pays 90% of the remaining item, after which the backpack is empty.
        assertEquals(credits + Math.round(left * 0.9), credits());
        assertTrue(screen().contains("] Рюкзак пуст\n"));
    }

    @Test
    void theUpgradeShowsThePresetTargetsChanceAndPlaysTheServersRollBeforeTheTabsUnlock() {
        ServerPlayer p = open(1000);
        tab(3);
        click(W, H, 250, 220);
        String picked = screen();
        assertTrue(picked.contains("] 46%\n")
                && picked.contains("item.minecraft.shield\n"), picked);
        click(W, H, 160, 230);
        host.run("tick 65");
        // The upgrade charged 10 from the 1000 credits.
        assertEquals(990, credits());
        tab(4);
        assertTrue(screen().contains(SlotService.session(p).getList("items", 10).isEmpty() ? "] Не вышло\n" : "] Успех!\n"));
        host.run("tick 52");
        tab(4);
        assertTrue(screen().contains("] Бросить кубики\n"));
    }

    @Test
    void theBoardThrowsAtTheChosenBetAndLogsEachThrowThenTheCashierTakesADeposit() {
        ServerPlayer p = open(1000);
        tab(4);
        click(W, H, 300, 100);
        click(W, H, 250, 130);
        CompoundTag round = reply().getCompound("boardResult");
        assertEquals(SlotService.bets().get(4), round.getLong("bet"));
        // Each square takes 28 ticks to play back, plus 4 ticks to settle.
        host.run("tick " + (round.getIntArray("squares").length * 28 + 4));
        String board = screen();
        assertEquals(round.getIntArray("squares").length, board.split("] Бросок ").length - 1, board);
        assertTrue(board.contains("] " + SlotScreen.compact(credits()) + "\n"), board);

        host.run("tick 60");
        tab(6);
        // Shift-clicking slot 28 puts the three 100-ruble items into the cashier, crediting 300.
        host.run(me + " give wsslots:ruble_100 3", me + " shiftclick 28", "tick 2");
        String cashier = screen();
        assertTrue(cashier.contains("] +300\n") && cashier.contains("] " + SlotScreen.fmt(credits()) + "\n"), cashier);
        host.run("key escape");
        assertNull(Minecraft.getInstance().screen);
        // Closing the screen also turns off the machine's LIT state.
        assertFalse(p.level().getBlockState(AT).getValue(SlotMachineBlock.LIT));
    }

    @Test
    void lockedDailyCasesAndShortCreditsShowWhyInsteadOfSending() {
        open(50);
        tab(1);
        click(W, H, 100, 60);
        click(W, H, 220, 230);
        assertTrue(screen().contains("] Нужен ур. "));
        click(W, H, 312, 80);
        click(W, H, 312, 80);
        click(W, H, 170, 60);
        click(W, H, 220, 230);
        assertTrue(screen().contains("] Открыть за "));
        tab(4);
        // Six clicks raise the bet above the 50 credits, so the throw is refused on the screen.
        for (int i = 0; i < 6; i++) click(W, H, 300, 100);
        click(W, H, 250, 130);
        assertTrue(screen().contains("] Не хватает денег на счету\n"));
        // Neither refusal sent a request, so no case or board result ever came back.
        assertTrue(replies().stream().noneMatch(r -> r.contains("caseResult") || r.contains("boardResult")));
    }
}
