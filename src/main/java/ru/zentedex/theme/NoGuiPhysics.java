package ru.zentedex.theme;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On the first client tick, unbinds Physics Mod's GUI physics key and removes
 * it from the key mapping list so it no longer shows in the controls.
 */
public final class NoGuiPhysics {

    public static final String KEY = "physicsmod.keybinding.guiphysics";

    private static final Logger LOG = LoggerFactory.getLogger(ZenteDexTheme.ID);
    private static boolean done;

    private NoGuiPhysics() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        // This runs on the first client tick only. If the key is absent then, it is never looked
        // for again.
        if (done) return;
        done = true;
        Options options = Minecraft.getInstance().options;
        KeyMapping key = Arrays.stream(options.keyMappings)
                .filter(k -> KEY.equals(k.getName())).findFirst().orElse(null);
        if (key == null) return;
        // Setting the key to UNKNOWN means no physical key triggers it once resetMapping rebuilds
        // the key lookup.
        key.setKey(InputConstants.UNKNOWN);
        // Replacing the array with a copy that lacks the mapping hides it from the controls list.
        options.keyMappings = Arrays.stream(options.keyMappings)
                .filter(k -> k != key)
                .toArray(KeyMapping[]::new);
        KeyMapping.resetMapping();
        LOG.info("Physics Mod GUI physics key unbound and hidden");
    }
}
