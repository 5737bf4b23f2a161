// Stand-in for NeoForge's InputEvent (host, not available here): a use, attack or pick key pressed in the world, and the
// mouse wheel turned.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        /**
         * Never read in this stub; in NeoForge it decides whether the hand swings.
         */
        private boolean swingHand = true;

        public void setSwingHand(boolean swing) { swingHand = swing; }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) { this.scrollDeltaY = scrollDeltaY; }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
