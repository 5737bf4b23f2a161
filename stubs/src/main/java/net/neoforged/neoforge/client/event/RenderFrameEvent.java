// Stand-in for NeoForge's RenderFrameEvent (host, not available here): posted before each frame is drawn.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {}
}
