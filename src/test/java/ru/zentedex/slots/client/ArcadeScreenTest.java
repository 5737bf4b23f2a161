/*
 * Client tests for the games opened from the casino lobby's arcade cards. Cards are clicked on the
 * lobby's 320×252 canvas, and the arcade screen itself on its 400×270 canvas. Outcomes are read
 * from the arcadeResult tag in the update replies the server sent, while the screen's balance is
 * checked against the session credits once play is idle again.
 */
package ru.zentedex.slots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import ru.zentedex.slots.game.SlotService;

class ArcadeScreenTest extends CasinoClient {
    static final int W = 400, H = 270;

    /** Plays on until the screen shows its play button ready again. */
    String idle(String label) {
        // Up to 1000 rounds of 10 ticks bound the wait so a stuck screen fails the test instead of
        // hanging it.
        for (int i = 0; i < 1000 && !screen().contains(label); i++) host.run("tick 10");
        return screen();
    }

    /**
     * Counts the replies whose arcade result has game 4, so the auto test can wait for at least
     * two results.
     */
    long bobr() { return replies().stream().filter(r -> r.getCompound("arcadeResult").getInt("game") == 4).count(); }

    /**
     * The balance line as the screen shows it, built from the server's session credits.
     */
    String balance() { return "] " + SlotScreen.fmt(credits()) + " ₽\n"; }

    @Test
    void theFlightTakesOffAtTheChosenBetAndThrottleAndEndsLandedOrCrashed() {
        open(1000);
        click(320, 252, 100, 60);
        click(W, H, 90, 240);
        click(W, H, 200, 240);
        click(W, H, 250, 240);
        CompoundTag flight = reply().getCompound("arcadeResult");
        assertEquals(SlotService.bets().get(ArcadeScreen.betIndex), flight.getLong("bet"));
        // While the flight is still running, the screen shows the balance without the win, which
        // is added only once the flight ends.
        assertTrue(screen().contains("] " + SlotScreen.fmt(credits() - flight.getLong("win")) + " ₽\n"));
        String end = "";
        for (int i = 0; i < 2000 && !end.contains("] Посадка!\n") && !end.contains("] Разбился\n"); i++) end = host.run("tick", "screen");
        // A landed flight shows its win as a plus line; a crash shows only the crash line.
        assertTrue(end.contains(flight.getBoolean("landed") ? "] +" + SlotScreen.fmt(flight.getLong("win")) + " ₽\n" : "] Разбился\n"), end);
        assertTrue(idle("] Взлёт\n").contains(balance()));
    }

    @Test
    void frontBuysOnTheChosenSideAndBobrSpinsOnAutoUntilStopped() {
        open(100_000);
        click(320, 252, 150, 60);
        click(W, H, 300, 110);
        click(W, H, 350, 205);
        click(W, H, 300, 180);
        CompoundTag bought = reply().getCompound("arcadeResult");
        assertTrue(bought.getBoolean("buy") && bought.getInt("side") == 1, bought.toString());
        assertTrue(idle("] Крутить\n").contains(balance()));
        click(W, H, 350, 240);
        click(320, 252, 200, 60);
        click(W, H, 260, 205);
        for (int i = 0; i < 1000 && bobr() < 2; i++) host.run("tick 10");
        click(W, H, 260, 205);
        assertTrue(idle("] Крутить\n").contains(balance()));
        assertTrue(bobr() >= 2);
    }

    @Test
    void noFlightWithoutCreditsAndNoWayBackWhileFlying() {
        open(5);
        click(320, 252, 100, 60);
        click(W, H, 250, 240);
        assertTrue(screen().contains("] Не хватает денег на счету\n"));
        // With just 5 credits, four clicks on the control at x 15 bring the bet low enough that
        // the flight can start.
        for (int i = 0; i < 4; i++) click(W, H, 15, 240);
        click(W, H, 250, 240);
        // Back does nothing while flying; only after the flight ends does it return to the lobby.
        click(W, H, 350, 240);
        assertTrue(screen().startsWith("screen FlightScreen"));
        idle("] Взлёт\n");
        click(W, H, 350, 240);
        assertTrue(screen().startsWith("screen CasinoScreen"));
    }
}
