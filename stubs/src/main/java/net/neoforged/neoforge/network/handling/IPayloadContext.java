// Stand-in for NeoForge's IPayloadContext (host, not available here): the receiving side's player and main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Payloads are handled on the host's main thread already, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
