/*
 * Client-side tests for the casino mod that drive a hosted game with text commands on host and
 * read what is drawn back as text through screen(). They check the registered menu screen, the
 * "balance" GUI layer and the block-entity renderers, then the balance HUD, the spectator shows
 * and feed, the sounds and the handling of update payloads. The helpers host, me, AT, open, screen
 * and click come from CasinoClient, so every test acts as the player named by me. State that
 * outlives a test, such as options.hideGui, is set back where a test changes it.
 */
package ru.zentedex.slots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.network.ActionPayload;
import ru.zentedex.slots.network.ShowPayload;
import ru.zentedex.slots.network.UpdatePayload;

class SlotsClientTest extends CasinoClient {
    /**
     * Spectators.feed() is used as an Iterable, so its size is found by streaming its spliterator
     * sequentially and counting; tests compare counts taken before and after sending shows.
     */
    static long feed() { return StreamSupport.stream(Spectators.feed().spliterator(), false).count(); }

    @Test
    void clientStartRegistersTheCasinoScreenTheBalanceLayerAndTheRenderers() {
        // The menu screen and the "balance" layer must be registered during client start, before
        // any test opens a screen.
        assertTrue(MenuScreens.SCREENS.containsKey(WsSlots.SLOT_MENU.get()));
        assertTrue(RegisterGuiLayersEvent.LAYERS.containsKey(WsSlots.id("balance")));
        // The screen dump starts with the class of the open screen, so startsWith checks which
        // screen open(500) shows.
        open(500);
        assertTrue(screen().startsWith("screen CasinoScreen"));
        // Each provider is called with a new Context, so the check covers the renderer type it
        // builds and not only that a provider is registered.
        assertInstanceOf(SlotMachineRenderer.class, BlockEntityRenderers.PROVIDERS.get(WsSlots.SLOT_MACHINE_BE.get()).create(new BlockEntityRendererProvider.Context()));
        assertInstanceOf(CasinoRenderer.class, BlockEntityRenderers.PROVIDERS.get(WsSlots.CASINO_BE.get()).create(new BlockEntityRendererProvider.Context()));
    }

    @Test
    void serverPayloadsReachTheHudTheSpectatorsAndTheScreens() {
        // The ten ticks let the credit change reach the client; the HUD must then show the total
        // "500 ₽" and the change "+500".
        host.run("/casino credits " + me + " add 500", "tick 10");
        String hud = screen();
        assertTrue(hud.contains("] 500 ₽") && hud.contains("] +500"), hud);

        ServerPlayer bob = host.player("Bob");
        host.run("Bob tp 1001.5 64 1003.5", "Bob use 1000 64 1000");
        // Bob sends the ACT_CASE action as a client packet would; two ticks later the show stored
        // at AT has kind "case" and the tick sound is playing on this client.
        bob.connection.receive(new ActionPayload(CasinoService.ACT_CASE, 0));
        host.run("tick 2");
        assertEquals("case", Spectators.at(AT).kind());
        assertTrue(Minecraft.getInstance().getSoundManager().playing.stream()
                .anyMatch(s -> s instanceof SimpleSoundInstance i && i.sound() == WsSlots.SOUND_TICK.get()));
        host.run("Bob close");
        open(0);
        assertTrue(screen().contains("] Bob\n"));
        // The dump prefixes each drawn text with its position, so after the click Bob's name must
        // be drawn at 91,44.
        click(320, 252, 234, 25);
        assertTrue(screen().contains("[91,44] Bob\n"));

        CompoundTag state = new CompoundTag();
        state.putLong("credits", 7);
        state.put("spin", new CompoundTag());
        host.run("key escape");
        // The state carries credits 7 and an empty "spin" tag; ClientHandler.lastState keeps the
        // credits but not "spin".
        PacketDistributor.sendToPlayer(host.player(me), new UpdatePayload(state));
        assertEquals(7, ClientHandler.lastState.getLong("credits"));
        assertFalse(ClientHandler.lastState.contains("spin"));
    }

    @Test
    void spectatorsPlayOnlyNearACasinoAndFeedThirtyOthersOrOwnNotableRounds() {
        ServerPlayer p = host.player(me);
        long before = feed();
        CompoundTag own = new CompoundTag();
        own.putString("player", me);
        own.putLong("bet", 10);
        own.putLong("win", 40);
        // A win of 40 on a bet of 10 stores a show at AT but leaves the feed unchanged, while a
        // win of 50 on the same bet counts as notable.
        PacketDistributor.sendToPlayer(p, new ShowPayload(AT, own));
        assertNotNull(Spectators.at(AT));
        assertEquals(before, feed());
        own.putLong("win", 50);
        // A show two blocks from AT is not stored, and neither is one 60 blocks away, yet both
        // notable rounds still add to the feed, giving before + 2.
        PacketDistributor.sendToPlayer(p, new ShowPayload(AT.offset(2, 0, 0), own));
        PacketDistributor.sendToPlayer(p, new ShowPayload(AT.offset(60, 0, 0), own));
        assertNull(Spectators.at(AT.offset(2, 0, 0)));
        assertEquals(before + 2, feed());
        CompoundTag other = new CompoundTag();
        other.putString("player", "Bob");
        // Rounds by another player always enter the feed, and after 30 of them it holds exactly 30
        // although it already held at least two entries, so the feed keeps at most 30.
        for (int i = 0; i < 30; i++) PacketDistributor.sendToPlayer(p, new ShowPayload(AT, other));
        assertEquals(30, feed());

        // Leaving and one tick clear the show stored at AT.
        host.run(me + " leave", "tick");
        assertNull(Spectators.at(AT));
    }

    @Test
    void theHudSumsChangesOfOneSignAndHidesWithF1() {
        // Adding 200 and then taking 30 starts a new negative sum, so the HUD shows −30 and not
        // +170.
        host.run("/casino credits " + me + " add 200", "tick 10", "/casino credits " + me + " take 30", "tick 10");
        assertTrue(screen().contains("] −30"));
        // A second loss has the same sign, so it adds to the shown change: −30 and −20 show as
        // −50, with a balance of 200 − 50 = 150.
        host.run("/casino credits " + me + " take 20", "tick 10");
        String hud = screen();
        assertTrue(hud.contains("] 150 ₽") && hud.contains("] −50"), hud);
        // With hideGui set the HUD draws nothing, so no "₽" appears; the option is shared across
        // tests and is set back at once.
        Minecraft.getInstance().options.hideGui = true;
        assertFalse(screen().contains("₽"));
        Minecraft.getInstance().options.hideGui = false;
    }
}
