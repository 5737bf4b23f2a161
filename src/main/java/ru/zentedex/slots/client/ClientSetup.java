/*
 * Registers the client-side hooks on the mod event bus. Slot menus open either a casino screen or
 * a slot screen, chosen by the menu's casino flag. A balance HUD layer is drawn above all others,
 * and the two machine block entities get their renderers. Two game-bus listeners are added from
 * inside registration handlers: a post-tick listener that advances spectators, and a logout
 * listener that resets the HUD balance.
 */
package ru.zentedex.slots.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.menu.SlotMenu;

/** Client-only wiring: menu screens, GUI layers, renderers, spectator tick. */
@EventBusSubscriber(modid = "wsslots", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    @SubscribeEvent
    public static void onScreens(RegisterMenuScreensEvent event) {
        // One constructor serves the single menu type, and the screen class is picked per opened
        // menu from its casino field, so both screens share SLOT_MENU.
        MenuScreens.ScreenConstructor<SlotMenu, AbstractContainerScreen<SlotMenu>> ctor =
                (menu, inv, title) -> menu.casino
                        ? new CasinoScreen(menu, inv, title)
                        : new SlotScreen(menu, inv, title);
        event.register(WsSlots.SLOT_MENU.get(), ctor);
        // The tick listener belongs on the game bus, not the mod bus this class subscribes to, so
        // it is added by hand; each firing of this event adds one more listener.
        NeoForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
    }

    @SubscribeEvent
    public static void onGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(WsSlots.id("balance"), BalanceHud::render);
        // On logout BalanceHud.onBalance receives -1 and 0, so the shown balance does not carry
        // over from the left session.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                BalanceHud.onBalance(-1L, 0L));
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The slot-machine renderer ignores the context, while the casino renderer's constructor
        // takes it.
        event.registerBlockEntityRenderer(WsSlots.SLOT_MACHINE_BE.get(), c -> new SlotMachineRenderer());
        event.registerBlockEntityRenderer(WsSlots.CASINO_BE.get(), CasinoRenderer::new);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Spectators.tick();
    }

    private ClientSetup() {}
}
