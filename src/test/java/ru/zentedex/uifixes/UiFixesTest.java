/*
 * Tests of the client fix-ups around another mod's menu key and buttons. On a client tick, that
 * key's Ctrl+B binding is moved to Alt+Z and saved to options.txt, while a binding the player
 * chose is kept and nothing is written. The mod's cyberware button is removed from the survival
 * and creative inventory screens, while its implants button and the title screen's cyberware
 * button stay. Each test opens its own host over the temporary folder and closes it with
 * try-with-resources.
 */
package ru.zentedex.uifixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import host.TestHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;

class UiFixesTest {
    /**
     * JUnit gives each test a fresh folder, and the tests look for options.txt there.
     */
    @TempDir Path dir;

    /** Chromeware's menu key, as that mod registers it, bound as the player left it. */
    private static KeyMapping bind(int key, KeyModifier modifier) {
        // The key passed in becomes the default with no modifier. setKeyModifierAndCode then sets
        // only the current modifier, so bind(B, CONTROL) gives a default of B and a current
        // binding of Ctrl+B.
        KeyMapping k = new KeyMapping("key.chromeware.cyberware_menu", key, "key.categories.chromeware");
        k.setKeyModifierAndCode(modifier, k.getKey());
        Options o = Minecraft.getInstance().options;
        // Any earlier mapping with the same name is filtered out first, so a second bind in one
        // test leaves only the latest entry.
        o.keyMappings = Stream.concat(Stream.of(o.keyMappings).filter(m -> !m.getName().equals(k.getName())), Stream.of(k)).toArray(KeyMapping[]::new);
        return k;
    }

    @Test
    void cyberwareKeyMovesFromCtrlBToAltZAndItsButtonLeavesTheInventoryScreens() throws Exception {
        try (TestHost host = new TestHost(dir, Dist.CLIENT)) {
            KeyMapping menu = bind(GLFW.GLFW_KEY_B, KeyModifier.CONTROL);
            // Chromeware adds its buttons to every screen it knows, at normal priority
            NeoForge.EVENT_BUS.addListener((ScreenEvent.Init.Post e) -> {
                e.addListener(Button.builder(Component.translatable("button.chromeware.cyberware"), b -> {}).bounds(0, 0, 20, 20).build());
                e.addListener(Button.builder(Component.translatable("button.chromeware.implants"), b -> {}).bounds(0, 20, 20, 20).build());
            });
            // A client tick with a player in the world is what triggers the rebinding checked
            // below.
            host.run("Alice tp 0 64 0", "tick");
            assertEquals(KeyModifier.ALT, menu.getKeyModifier());
            assertEquals(InputConstants.getKey("key.keyboard.z"), menu.getKey());
            assertTrue(host.run("key alt+z").contains("pressed key.chromeware.cyberware_menu"));
            // The old chord no longer fires anything.
            assertTrue(host.run("key ctrl+b").contains("nothing bound"));
            // The new binding is written to options.txt in its key:modifier form.
            assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.chromeware.cyberware_menu:key.keyboard.z:ALT"));

            // The survival inventory keeps the implants button but has no cyberware text at all.
            String inventory = host.run("key e", "screen");
            assertTrue(inventory.contains("screen InventoryScreen") && inventory.contains("implants") && !inventory.contains("cyberware"), inventory);
            // The creative inventory is set directly rather than opened by key, and it must lose
            // the button too.
            Minecraft.getInstance().setScreen(new CreativeModeInventoryScreen(Minecraft.getInstance().player));
            assertFalse(host.run("screen").contains("cyberware"));
            // Screens outside the inventories, such as the title screen, keep the button.
            assertTrue(host.run("title", "screen").contains("button.chromeware.cyberware"));
        }
    }

    @Test
    void aBindingThePlayerChoseIsLeftAlone() {
        try (TestHost host = new TestHost(dir, Dist.CLIENT)) {
            KeyMapping shiftB = bind(GLFW.GLFW_KEY_B, KeyModifier.SHIFT);
            // clientReady is called directly, with no world or tick through the host. Shift+B is
            // not the Ctrl+B chord the fix looks for, so it stays as the player set it.
            new UiFixes().clientReady(new ClientTickEvent.Post());
            assertEquals(KeyModifier.SHIFT, shiftB.getKeyModifier());
            // This bind replaces the Shift+B entry, so the second call sees only G with no
            // modifier, and that binding is kept as well.
            KeyMapping g = bind(GLFW.GLFW_KEY_G, KeyModifier.NONE);
            new UiFixes().clientReady(new ClientTickEvent.Post());
            assertEquals(InputConstants.getKey("key.keyboard.g"), g.getKey());
            // No file was written, because neither binding needed a save.
            assertFalse(Files.exists(dir.resolve("options.txt")));
        }
    }
}
