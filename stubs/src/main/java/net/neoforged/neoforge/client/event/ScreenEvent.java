// Stand-in for NeoForge's ScreenEvent (host, not available here): a screen's init, with its widgets open to change.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/**
 * Init.Pre cannot be cancelled in this stub, unlike NeoForge's.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;
        private final Consumer<GuiEventListener> add, remove;

        protected Init(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.listeners = listeners;
            this.add = add;
            this.remove = remove;
        }

        public List<GuiEventListener> getListenersList() { return Collections.unmodifiableList(listeners); }
        public void addListener(GuiEventListener listener) { add.accept(listener); }
        public void removeListener(GuiEventListener listener) { remove.accept(listener); }

        public static class Pre extends Init {
            public Pre(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, listeners, add, remove);
            }
        }

        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, listeners, add, remove);
            }
        }
    }
}
