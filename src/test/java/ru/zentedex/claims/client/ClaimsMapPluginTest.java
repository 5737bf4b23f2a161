/*
 * Boots a client-side test host and checks that ClaimsMapPlugin is registered and fills the
 * JourneyMap overlay list with one polygon per claim. Every polygon is put in the "Приваты" group,
 * and its label and fill colour depend on how the local player stands to that claim. The list is
 * rebuilt when claims change, and when the player leaves both the overlays and the cached client
 * claims are emptied.
 */
package ru.zentedex.claims.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Client;
import host.TestHost;
import journeymap.api.v2.client.display.PolygonOverlay;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import ru.zentedex.claims.ClientClaims;

class ClaimsMapPluginTest {
    @TempDir Path dir;

    @Test
    void journeyMapShowsEachClaimInItsColourRedrawsOnChangeAndDropsAllOnLogout() {
        try (TestHost host = new TestHost(dir, Dist.CLIENT)) {
            assertTrue(Client.PLUGINS.stream().anyMatch(p -> p instanceof ClaimsMapPlugin));
            // The same list object is read after every command, so these checks only pass if the
            // plugin updates it in place rather than replacing it.
            List<PolygonOverlay> shown = Client.JOURNEYMAP.shown;
            host.run("Alice tp 500 64 500");
            assertEquals(Map.of("Спавн", 0xFFD700), colours(shown));
            host.run("Alice /privat", "Bob tp 1000 64 1000", "Bob /privat", "Carol tp -1000 64 -1000", "Carol /privat", "Carol /privat add Alice");
            assertEquals(Map.of("Спавн", 0xFFD700, "Твой приват", 0x55FF55, "Приват Bob", 0xFF5555,
                    "Приват Carol (ты в друзьях)", 0x55AAFF), colours(shown));
            assertTrue(shown.stream().allMatch(o -> o.getOverlayGroupName().equals("Приваты")));
            PolygonOverlay mine = shown.stream().filter(o -> o.getLabel().equals("Твой приват")).findFirst().orElseThrow();
            // The claim made at 500, 500 is outlined as a square from 336 to 672 on x and z, and
            // both bounds are multiples of 16. The points are flat at y 0 and listed in this
            // corner order.
            assertEquals(List.of(new BlockPos(336, 0, 336), new BlockPos(336, 0, 672), new BlockPos(672, 0, 672), new BlockPos(672, 0, 336)),
                    mine.getOuterArea().getPoints());

            assertTrue(host.run("Alice leave").contains("Alice left the game"));
            assertTrue(shown.isEmpty() && ClientClaims.claims().isEmpty());
        }
    }

    private static Map<String, Integer> colours(List<PolygonOverlay> shown) {
        // Keys are labels, so two overlays with the same label would make Collectors.toMap throw
        // IllegalStateException instead of overwriting one another.
        return shown.stream().collect(Collectors.toMap(PolygonOverlay::getLabel, o -> o.getShapeProperties().getFillColor()));
    }
}
