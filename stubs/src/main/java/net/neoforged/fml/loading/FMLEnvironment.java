// Stand-in for NeoForge's FMLEnvironment (host, not available here): the side the launcher started.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
