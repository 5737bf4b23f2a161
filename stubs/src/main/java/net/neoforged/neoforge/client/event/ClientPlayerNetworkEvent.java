// Stand-in for NeoForge's ClientPlayerNetworkEvent (host, not available here): the local player joins or leaves a server.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(LocalPlayer player) { this.player = player; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) { super(player); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) { super(player); }
    }
}
