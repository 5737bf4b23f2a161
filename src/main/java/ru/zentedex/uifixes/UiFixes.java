/*
 * Client-only mod entry that registers itself on the NeoForge event bus and adjusts another mod's
 * UI. On the first client tick after options exist, it moves one key mapping if that mapping is
 * still on its old binding, then marks the check done. Whenever the survival or creative inventory
 * screen finishes initializing, it removes a button identified by its translation key.
 */
package ru.zentedex.uifixes;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

@Mod(value = "zentedex_ui_fixes", dist = Dist.CLIENT)
public final class UiFixes {
    /**
     * Set on the first tick where options exist, whether or not a rebind happened, so the scan
     * runs only once.
     */
    private boolean keyChecked;

    public UiFixes() {
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void clientReady(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Options can be null early in startup; returning without setting the flag retries on the
        // next tick.
        if (this.keyChecked || mc.options == null) return;

        // Rebinds the cyberware menu key from B (or Ctrl+B) to Alt+Z, once per session
        for (var key : mc.options.keyMappings) {
            if (!key.getName().equals("key.chromeware.cyberware_menu")) continue;
            // Any other binding, such as a custom key or Shift+B, is left untouched.
            if (!key.getKey().equals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_B))
                    || key.getKeyModifier() != KeyModifier.NONE && key.getKeyModifier() != KeyModifier.CONTROL)
                break;
            key.setKeyModifierAndCode(KeyModifier.ALT, InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_Z));
            // Rebuilding the key lookup makes the new binding active now, and saving keeps it
            // after restart.
            KeyMapping.resetMapping();
            mc.options.save();
            break;
        }
        this.keyChecked = true;
    }

    /**
     * Lowest priority lets this run after other handlers have added their buttons.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void initialized(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen) && !(event.getScreen() instanceof CreativeModeInventoryScreen))
            return;
        // Iterates a copy because removeListener changes the list being walked.
        for (var listener : List.copyOf(event.getListenersList())) {
            if (!(listener instanceof Button btn)) continue;
            // Matching the translation key rather than the shown text works in any language.
            if (!(btn.getMessage().getContents() instanceof TranslatableContents contents)) continue;

            if (contents.getKey().equals("button.chromeware.cyberware"))
                event.removeListener(listener);
        }
    }
}
