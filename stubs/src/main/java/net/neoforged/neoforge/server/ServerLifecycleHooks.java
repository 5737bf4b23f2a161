// Stand-in for NeoForge's ServerLifecycleHooks (host, not available here): the server that is running, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    /** Host side: set while a server runs. */
    public static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    private ServerLifecycleHooks() {}
}
