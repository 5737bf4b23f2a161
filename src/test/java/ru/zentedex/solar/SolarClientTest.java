/*
 * Client-side tests for the solar mod, run with the CLIENT distribution so that
 * Minecraft.getInstance(), screens and renderers can be inspected. They check the panel screen and
 * how it closes when the player walks away, the energy HUD, item tooltips, item properties, armour
 * models, the glow layer on player renderers, and the EMI recipes, info pages and hidden items.
 * Actions go through host.run text commands, and screens and tooltips come back as text dumps that
 * the assertions search.
 */
package ru.zentedex.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.stack.EmiStack;
import host.HostTest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

class SolarClientTest extends HostTest {
    /**
     * These tests need the client side, since they read the client player, its open menu, options
     * and renderers.
     */
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    /** The tooltip of the local player's inventory slot, a line each. */
    List<String> tooltip(int slot) { return host.run("tooltip " + slot).lines().map(String::strip).toList(); }

    @Test
    void rightClickingAPanelOpensItsScreenWithStoredEnergyCapacityRatesAndSlotsWhichClosesWhenThePlayerWalksAway() {
        // The panel is placed straight into the server level and Alice stands two blocks away,
        // close enough to use it.
        host.player("Alice").serverLevel().setBlockAndUpdate(new BlockPos(100, 0, 0), SolarMod.PANELS.get(0).get().defaultBlockState());
        host.run("Alice tp 100 0 2", "Alice use 100 0 0", "tick");
        String shown = host.run("screen");
        // After one tick the panel holds 8192 AE, shown as 8.2k, and the output line is that rate
        // per second: 8192 × 20 ticks = 163 840, shown as 163.8k AE/с.
        assertTrue(shown.contains("screen PanelScreen") && shown.contains("Солнечная станция") && shown.contains("] 8.2k AE")
                && shown.contains("] / 500.0k") && shown.contains("Выработка: 163.8k AE/с") && shown.contains("Зарядка: 0 AE/с")
                && shown.contains("МЭ-сеть: после зарядки") && shown.contains("Зарядные слоты"), shown);
        // The menu has 42 slots, the same count the server-side panel test checks.
        assertEquals(42, ((PanelMenu) Minecraft.getInstance().player.containerMenu).slots.size());
        // Moving Alice 20 blocks away and ticking once is enough to close the screen, which then
        // dumps as "none".
        assertTrue(host.run("Alice tp 120 0 2", "tick", "screen").startsWith("screen none"));
    }

    @Test
    void theHudShowsWornAndHeldEnergyAndTheSwordMode() {
        // The given chestplate lands in inventory slot 0 and is charged there; "use" then puts it
        // on from the main hand before the sword is given.
        host.run("Alice give zentedex_solar:carbon_chestplate");
        ((EnergyItem) SolarMod.ARMOR.get(1).get()).energy(host.player("Alice").getInventory().getItem(0), 500_000);
        String shown = host.run("Alice use", "Alice give zentedex_solar:energy_sword", "tick", "screen");
        // a tick of the worn armour charging the held sword
        assertTrue(shown.contains("ЭНЕРГИЯ") && shown.contains("] 49%") && shown.contains("] 3%") && shown.contains("] БОЙ"), shown);
        // Sneaking and using the sword switches its mode, and the HUD label changes from the
        // combat one to the plain one.
        assertTrue(host.run("Alice sneak on", "Alice use", "tick", "screen").contains("] ОБЫЧН."));
        // With hideGui set the energy HUD is not drawn.
        Minecraft.getInstance().options.hideGui = true;
        assertFalse(host.run("screen").contains("ЭНЕРГИЯ"));
    }

    @Test
    void tooltipsItemPropertiesArmorModelsAndTheGlowLayerComeFromClientStart() {
        host.run("Alice give zentedex_solar:night_solar_panel", "Alice give zentedex_solar:advanced_quantum_chestplate", "Alice give zentedex_solar:energy_sword");
        ItemStack panel = host.player("Alice").getInventory().getItem(0), chest = host.player("Alice").getInventory().getItem(1);
        // A charge of 1234 AE is stored on the panel item and must appear as a line of its
        // tooltip.
        ChargeRecipe.panelEnergy(panel, 1234);
        // Attaching tier 1 with 0 buffered AE makes the chestplate's tooltip name the embedded
        // panel and its 16384 AE/т rate.
        SolarAttachment.attach(chest, 1, 0);
        host.run("tick");
        assertTrue(tooltip(0).containsAll(List.of("Ёмкость: 2,500,000 AE", "Постоянно: 32768 AE/т", "Сохранённый заряд: 1234 AE")), tooltip(0).toString());
        assertTrue(tooltip(1).containsAll(List.of("Энергия: 0 / 40,000,000 AE", "Щит: 400 000 AE за 1 ед. урона; солнечная зарядка через 8 с без урона",
                "Улучшенная: усиленные приводы и двойной аккумулятор", "Панель: улучшенная • 16384 AE/т")), tooltip(1).toString());
        // An uncharged sword's tooltip says it falls back to diamond sword stats.
        assertTrue(tooltip(2).contains("Нет энергии: характеристики алмазного меча"));

        // With tier 1 embedded, the "solar" property of the chestplate reads 2/3.
        assertEquals(2 / 3F, ItemProperties.getProperty(chest, SolarMod.id("solar")).call(chest, null, null, 0));
        ItemStack sword = new ItemStack(SolarMod.SWORD.get());
        ((EnergyItem) sword.getItem()).energy(sword, 300);
        assertEquals(1F, ItemProperties.getProperty(sword, SolarMod.id("active")).call(sword, null, null, 0));

        // The chest piece uses the outer model with the solar plate and breastplate shown and the
        // hat hidden, while leggings use a model where both parts are hidden.
        HumanoidModel<?> outer = IClientItemExtensions.of(chest).getHumanoidArmorModel(null, chest, EquipmentSlot.CHEST, null);
        assertTrue(outer.body.getChild("solar_plate").visible && outer.body.getChild("breastplate").visible && !outer.hat.visible);
        ItemStack legs = new ItemStack(SolarMod.ADVANCED_ARMOR.get(6).get());
        HumanoidModel<?> inner = IClientItemExtensions.of(legs).getHumanoidArmorModel(null, legs, EquipmentSlot.LEGS, null);
        assertFalse(inner.body.getChild("solar_plate").visible || inner.body.getChild("breastplate").visible);

        // Every player skin model's renderer must carry a SolarGlowLayer, so the layer is added
        // for each skin, not only the default one.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values())
            assertTrue(EntityRenderers.PLAYERS.get(skin).layers.stream().anyMatch(l -> l instanceof SolarGlowLayer));
    }

    @Test
    void emiShowsTheUpgradeEmbedAndPanelRecipesWithInfoPagesAndHidesTheJetpack() {
        var solar = EmiRegistry.RECIPES.stream().filter(r -> r.getId().getNamespace().equals(SolarMod.ID)).toList();
        // Embed and panel-upgrade recipes number 16 × 3 + 2 = 50.
        assertEquals(16 * 3 + 2, solar.stream().filter(r -> r.getId().getPath().matches("emi/(embed|panel_upgrade)_.*")).count());
        var embed = solar.stream().filter(r -> r.getId().getPath().equals("emi/embed_0_2")).findFirst().orElseThrow();
        // The recipe id "emi/embed_0_2" gives an output with tier 2 embedded.
        assertEquals(2, SolarAttachment.tier(embed.getOutputs().get(0).getItemStack()));
        var quantum = solar.stream().filter(r -> r.getId().getPath().equals("emi/quantum_8")).findFirst().orElseThrow();
        // The quantum upgrade recipe "emi/quantum_8" takes three inputs and gives the
        // ADVANCED_ARMOR item at index 4.
        assertEquals(3, quantum.getInputs().size());
        assertTrue(quantum.getOutputs().get(0).getItemStack().is(SolarMod.ADVANCED_ARMOR.get(4).get()));
        var sword = (EmiInfoRecipe) solar.stream().filter(r -> r.getId().getPath().equals("emi/sword_modes")).findFirst().orElseThrow();
        assertEquals("Shift + ПКМ переключает режим меча.", sword.getText().get(0).getString());
        // The jetpack must be among the stacks removed from EMI.
        assertTrue(EmiRegistry.REMOVED.stream().map(EmiStack::getKey).toList().contains(SolarMod.JETPACK.get()));
    }
}
