package ru.zentedex.theme;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side GUI mod entry point; registers the screen and tick handlers.
 */
@Mod(value = ZenteDexTheme.ID, dist = Dist.CLIENT)
public final class ZenteDexTheme {

    public static final String ID = "white_shores_theme";

    public ZenteDexTheme() {
        NeoForge.EVENT_BUS.register(JoinServerButton.class);
        NeoForge.EVENT_BUS.register(ShopButton.class);
        NeoForge.EVENT_BUS.register(NoGuiPhysics.class);
    }
}
