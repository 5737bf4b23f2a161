// Stand-in for NeoForge's RenderGuiEvent (host, not available here): posted around the in-game GUI's drawing each frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics graphics;

    protected RenderGuiEvent(GuiGraphics graphics) { this.graphics = graphics; }
    /**
     * Made new with each event, not the frame's own tracker that NeoForge passes in.
     */
    private DeltaTracker partialTick = new DeltaTracker() {};

    public DeltaTracker getPartialTick() { return partialTick; }

    public GuiGraphics getGuiGraphics() { return graphics; }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics graphics) { super(graphics); }
    }
}
