/*
 * Client tests for the weddings mod: the child entity gets its renderer at client start, and after
 * the full ceremony the main-hand ring's tooltip shows the couple, the partner and a date.
 */
package ru.zentedex.weddings;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.neoforged.api.distmarker.Dist;

class WeddingClientTest extends HostTest {
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    @Test
    void clientStartRegistersTheChildsRenderer() {
        // A bare renderer context is enough for the registered provider to build the Renderer.
        assertInstanceOf(WeddingClient.Renderer.class, EntityRenderers.PROVIDERS.get(WeddingsMod.CHILD.get()).create(new EntityRendererProvider.Context()));
    }

    @Test
    void theRingInHandShowsThePartnerAndTheWeddingDate() {
        host.run("Alice tp 100.5 64 100.5", "Alice place 100 63 100 minecraft:stone", "Alice place 101 63 100 minecraft:stone",
                "Bob tp 101.5 64 100.5", "Alice /marry Bob", "Bob /yes", "Alice /yes", "Bob /yes", "Alice /yes", "Bob /yes", "Alice /yes", "Bob /yes", "tick");
        String tooltip = host.run("tooltip");
        // The date only has to look like yyyy-mm-dd, since it depends on the day the test runs.
        // (?s).* lets further lines follow.
        assertTrue(tooltip.matches("  Кольцо «Alice ♡ Bob»\n  Супруг: Bob\n  Свадьба: \\d{4}-\\d\\d-\\d\\d\n(?s).*"), tooltip);
    }
}
