/*
 * Client-side tests of the menu theme. Each test runs script lines through the inherited host and
 * checks the text the host reports about screens, clicks and chat, or the draw calls a GuiGraphics
 * records. They cover the title screen's join button and its shift-click, and the shop button on
 * the pause menu, which appears only once the server knows its command. They also cover removal of
 * a physics key binding on the first client tick, and the scene helper's title drawing,
 * loading-screen check and alpha packing.
 */
package ru.zentedex.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import host.HostTest;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;

class ThemeTest extends HostTest {
    /**
     * Returning CLIENT gives these tests a client side, which the screen, key-mapping and drawing
     * checks below all need.
     */
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    @Test
    void titleScreenJoinButtonConnectsToTheServerAndShiftClickOpensTheServerList() {
        String title = host.run("title", "screen");
        assertTrue(title.contains("screen TitleScreen") && title.contains("Играть на «Белых Берегах»") && !title.contains("menu.multiplayer"), title);
        host.run("click 200 140");
        // A plain click opens the connect screen, aimed at the join button's address on the
        // default port 25565.
        assertTrue(Minecraft.getInstance().screen instanceof ConnectScreen c && c.address.equals(new ServerAddress(JoinServerButton.ADDRESS, 25565)));
        // After going back to the title, a shift-click at the same point opens the server list
        // instead of connecting.
        assertTrue(host.run("title", "click 200 140 shift", "screen").contains("screen JoinMultiplayerScreen"));
        assertTrue(host.run("close", "screen").contains("screen TitleScreen"));
    }

    @Test
    void pauseMenuGetsTheShopButtonOnlyWhenTheServerHasTheCommand() {
        // Before the command exists, escape gives a pause screen with no shop label.
        assertFalse(host.run("Alice tp 0 64 0", "key escape", "screen").contains("Магазин"));
        // Registering the command straight on the live dispatcher is what makes the button appear.
        // The handler only replies, so the click can be seen in chat.
        host.server().getCommands().getDispatcher().register(Commands.literal(ShopButton.COMMAND).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Терминал открыт"), false);
            return 1;
        }));
        // The first escape closes the pause screen left open above. The second opens a fresh one,
        // built after the command was registered.
        String pause = host.run("key escape", "key escape", "screen");
        assertTrue(pause.contains("screen PauseScreen") && pause.contains("[162,98] Магазин и аукцион"), pause);
        // The click runs the command as the player and closes the menu, so afterwards no screen is
        // open.
        assertTrue(host.run("click 120 100").contains("[Alice] Терминал открыт"));
        assertNull(Minecraft.getInstance().screen);
        // pauseGame(true) opens the pause screen without its menu, as F3+Esc does, and the shop
        // button must not be added there either.
        Minecraft.getInstance().pauseGame(true);
        assertFalse(host.run("screen").contains("Магазин"));
    }

    @Test
    void guiPhysicsKeyIsUnboundAndHiddenOnTheFirstClientTick() {
        Options options = Minecraft.getInstance().options;
        // A binding under the key name the mod looks for, on G, appended to the options' list the
        // way a mod registers it.
        KeyMapping physics = new KeyMapping(NoGuiPhysics.KEY, GLFW.GLFW_KEY_G, "key.categories.physicsmod");
        options.keyMappings = Stream.concat(Stream.of(options.keyMappings), Stream.of(physics)).toArray(KeyMapping[]::new);
        assertTrue(host.run("Alice tp 0 64 0", "key g").contains("pressed " + NoGuiPhysics.KEY));
        // One tick is enough: by then the binding is gone from the options list and G does
        // nothing.
        host.run("tick");
        assertFalse(List.of(options.keyMappings).contains(physics));
        assertTrue(host.run("key g").contains("nothing bound to g"));
    }

    @Test
    void shoreSceneDrawsTheTitleOverThePanoramaAndKnowsTheLoadingScreens() {
        // A 427 by 240 canvas that records each text draw in drawn as "[x,y] text".
        GuiGraphics g = new GuiGraphics(427, 240);
        ShoreScene.loadingBackground(g, 427, 240);
        // With width 427 the title starts at x 121 both times. The copy at y 16, four below the
        // requested 12, comes first, and the subtitle follows at y 38. The loading background
        // records no text at all.
        ShoreScene.title(g, 427, 12, 0.01f);
        assertEquals(List.of("[121,16] VIBE MINECRAFT", "[121,12] VIBE MINECRAFT", "[171,38] МИР ДЛЯ ДРУЗЕЙ"), g.drawn);
        assertTrue(ShoreScene.isLoadingScreen(new ReceivingLevelScreen()) && !ShoreScene.isLoadingScreen(new TitleScreen()));
        // Alpha 0.5 becomes 0x80 in the top byte, above the unchanged 0xF4EDDE colour.
        assertEquals(0x80F4EDDE, ShoreScene.color(0xF4EDDE, 0.5f));
    }
}
