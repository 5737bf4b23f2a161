/*
 * Drives the geran client side through a client test host. One test loads a launch stand, opens
 * its target screen and types coordinates, checking that bad input is refused and good input is
 * saved. The other checks the drone and stand renderers, the three looping motor sounds tied to a
 * drone's life, the item tooltips and the order and contents of the EMI info pages.
 */
package ru.zentedex.geran;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import host.HostTest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.neoforged.api.distmarker.Dist;

class GeranClientTest extends HostTest {
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    @Test
    void theStandPacketOpensTheTargetScreenWhereTypedCoordinatesAreSaved() {
        // Using the stand with a drone in hand loads it, so the screen reports one of five slots
        // filled. The last use opens the target screen.
        host.run("Alice tp 1000 64 998", "Alice give zentedex_geran:launch_stand", "Alice use 1000 64 1000",
                "Alice give zentedex_geran:geran_3", "Alice use 1000 64 1000");
        String shown = host.run("screen");
        // The "] 0" line is the unsaved target as the screen shows it. After saving it reads 1100,
        // which the final check relies on.
        assertTrue(shown.contains("screen TargetScreen") && shown.contains("REDFIELD — площадка") && shown.contains("Установлена Герань-3")
                && shown.contains("Загружено: 1/5 · 8000 блоков · интервал3с") && shown.contains("] 0\n"), shown);
        // the X, Y and Z fields: 60 wide, 70 apart from 113, 55; the save button: 200 wide at their left, 35 below them
        host.run("click 120 60", "key backspace", "type abc", "click 114 90");
        assertTrue(host.run("screen").contains("Введите целые координаты X, Y, Z"), "the letters were refused, X is empty");
        // Each field loses its one character to backspace. Typing "6x4" into Y still yields 64
        // because the letter is dropped, and the saved message 1100, 64, 1000 confirms that.
        String out = host.run("click 120 60", "type 1100", "click 190 60", "key backspace", "type 6x4", "click 260 60", "key backspace", "type 1000",
                "click 114 90", "screen");
        // A successful save also closes the screen, so the dump reports no screen.
        assertTrue(out.contains("Цель сохранена: 1100, 64, 1000.") && out.contains("screen none"), out);
        // Using the stand again reopens the screen with the stored X instead of 0.
        assertTrue(host.run("Alice use 1000 64 1000", "screen").contains("] 1100\n"));
    }

    @Test
    void renderersMotorSoundsTooltipsAndEmiPages() {
        host.run("Alice tp 1000 64 998");
        // Each registered provider is built with a bare context to prove the registrations map to
        // the right renderer types.
        assertInstanceOf(DroneClient.Renderer.class, EntityRenderers.PROVIDERS.get(GeranMod.DRONE.get()).create(new EntityRendererProvider.Context()));
        assertInstanceOf(DroneClient.StandRenderer.class, BlockEntityRenderers.PROVIDERS.get(GeranMod.STAND_ENTITY.get()).create(new BlockEntityRendererProvider.Context()));
        GeranDrone drone = GeranMod.DRONE.get().create(Minecraft.getInstance().level);
        // Variant 4 is set before the drone enters the level.
        drone.variant(4);
        // the client's drone starts three detuned motor voices on its first tick; they stop with it
        Minecraft.getInstance().level.addFreshEntity(drone);
        drone.tick();
        // The voices start on the first tick. The second tick is there to show they are not
        // started twice, since the count stays 3.
        drone.tick();
        var playing = Minecraft.getInstance().getSoundManager().playing;
        assertEquals(3, playing.size());
        assertTrue(playing.stream().allMatch(s -> ((AbstractTickableSoundInstance) s).getLocation().toString().equals("zentedex_geran:jet_motor")));
        // A world tick while the drone lives keeps all three voices playing.
        host.run("tick");
        assertEquals(3, playing.size());
        drone.discard();
        // After discard, one tick is enough for the sound manager to drop every voice.
        host.run("tick");
        assertTrue(playing.isEmpty());
        // tooltips of the drone, the stand and a part in slots 0, 1 and 2
        host.run("Alice give zentedex_geran:geran_2", "Alice give zentedex_geran:launch_stand", "Alice give zentedex_geran:airframe", "tick");
        assertTrue(host.run("tooltip 0").contains("\n  SKYFORGE. Радиус воронки: 8 блоков. Дальность: до 8000.\n"));
        assertTrue(host.run("tooltip 1").contains("\n  ПКМ: установить дрон"));
        // A plain part has only its name line, with no extra description.
        assertEquals(1, host.run("tooltip 2").lines().count());
        // EMI's info pages
        List<EmiInfoRecipe> pages = EmiRegistry.RECIPES.stream().filter(r -> r.getId().getNamespace().equals(GeranMod.ID)).map(EmiInfoRecipe.class::cast).toList();
        // Pages are registered in this order: three part pages, then one page per drone variant 1
        // to 4.
        assertEquals(List.of("info/flight_controller", "info/jet_module", "info/certus_dust", "info/geran_1", "info/geran_2", "info/geran_3", "info/geran_4"),
                pages.stream().map(p -> p.getId().getPath()).toList());
        // Page 4 is geran_2's, and page 2 (certus_dust) has an empty first input.
        assertTrue(pages.get(4).getText().getFirst().getString().contains("Размах 7.0 блоков; прочность 24.0") && pages.get(2).getInputs().getFirst().isEmpty());
    }
}
