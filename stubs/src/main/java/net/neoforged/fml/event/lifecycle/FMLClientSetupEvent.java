// Stand-in for NeoForge's FMLClientSetupEvent (host, not available here): the client setup on the mod bus.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Setup runs on the host's main thread here, so the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
