// Stand-in for NeoForge's ServerStartingEvent (host, not available here).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) { super(server); }
}
