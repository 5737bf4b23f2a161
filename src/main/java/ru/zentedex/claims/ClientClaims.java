/*
 * Holds the claims and trusting owners last received from the server, and notifies registered
 * listeners whenever they are replaced or cleared on logout.
 */
package ru.zentedex.claims;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Client-side mirror of the server's claims. */
@EventBusSubscriber(modid = "zentedex_claims", value = Dist.CLIENT)
public final class ClientClaims {

    /**
     * Replaced wholesale with immutable copies and never mutated, so a reader holding the old list
     * keeps a consistent snapshot.
     */
    private static volatile List<Claim> claims = List.of();
    private static volatile Set<UUID> trustedBy = Set.of();
    /**
     * Listeners are only added, never removed; copy-on-write iteration runs over a snapshot even
     * while one is added.
     */
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static void update(ClaimsSync msg) {
        claims = List.copyOf(msg.claims());
        trustedBy = Set.copyOf(msg.trustedBy());
        // Runs after both fields are assigned, so listeners see new claims and trust together, on
        // the calling thread.
        listeners.forEach(Runnable::run);
    }

    public static void clear() {
        claims = List.of();
        trustedBy = Set.of();
        listeners.forEach(Runnable::run);
    }

    /** Leaving a server drops its claims, and the listeners redraw without them. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    public static List<Claim> claims() {
        return claims;
    }

    public static boolean trusts(UUID owner) {
        return trustedBy.contains(owner);
    }

    public static void listen(Runnable r) {
        listeners.add(r);
    }

    private ClientClaims() {
    }
}
