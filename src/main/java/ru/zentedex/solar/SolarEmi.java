/*
 * Registers an EMI plugin that hides the jetpack from the item list and adds crafting and info
 * pages for the mod's armor, panels, sword and multitool. For each armor entry it adds
 * panel-embedding recipes and tier upgrade recipes, chosen by the armor's advanced and quantum
 * flags, plus one info page. A running index keeps each armor's recipe ids distinct.
 * Two-ingredient recipes go through the shared craft helper, while the three-ingredient upgrade
 * from advanced to quantum is built inline.
 */
package ru.zentedex.solar;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

@EmiEntrypoint
public final class SolarEmi implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        // Removing the jetpack stack keeps it out of EMI's index, and no recipe below lists it.
        registry.removeEmiStacks(EmiStack.of(SolarMod.JETPACK.get()));
        // Counts armor entries so each armor gets its own id suffix; for example, the first
        // armor's third panel recipe gets the path embed_0_2.
        var armorIndex = 0;
        for (var entry : SolarMod.allArmor()) {
            var base = new ItemStack(entry.get());
            var armor = entry.get();
            // Panel tiers 0 to 2 each get an embedding recipe. The result is a copy of the bare
            // armor with the panel attached, so base stays unmodified for the recipes that follow.
            for (var panel = 0; panel < 3; panel++) {
                var panelStack = new ItemStack(SolarMod.PANEL_ITEMS.get(panel).get());
                var result = base.copy();
                SolarAttachment.attach(result, panel, 0.0D);
                craft(registry, base, panelStack, result, "embed_" + armorIndex + "_" + panel);
            }
            // Only armor that is not advanced gets this upgrade. The servo follows the quantum
            // flag: quantum armor takes the quantum servo and any other armor takes the plain
            // servo.
            if (!armor.advanced) {
                craft(registry, base, new ItemStack(armor.quantum ? SolarMod.QUANTUM_SERVO.get() : SolarMod.SERVO.get()), ChargeRecipe.upgrade(base,
                        armor.quantum, true), "advance_" + armorIndex);
            }
            // Only non-quantum armor gets a quantum upgrade. An advanced piece needs the core plus
            // a quantum servo and passes true for both flags, while a plain piece needs only the
            // core and passes false as the second flag.
            if (!armor.quantum) {
                if (armor.advanced) {
                    registry.addRecipe(new EmiCraftingRecipe(List.of(EmiStack.of(base), EmiStack.of(SolarMod.QUANTUM_CORE.get()),
                            EmiStack.of(SolarMod.QUANTUM_SERVO.get())), EmiStack.of(ChargeRecipe.upgrade(base, true, true)), SolarMod.id("emi/quantum_" +
                            armorIndex), true));
                } else {
                    craft(registry, base, new ItemStack(SolarMod.QUANTUM_CORE.get()), ChargeRecipe.upgrade(base, true, false), "quantum_" + armorIndex);
                }
            }
            // Each armor gets an info page with id suffix armor_info_<index>, covering charging,
            // panel embedding, tier upgrades and what an upgrade preserves.
            registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(base)), List.of(
                    Component.literal("Зарядка: зарядник AE2, 6 слотов станции или автоматически в радиусе 6 блоков."),
                    Component.literal("Панель + броня: постоянное встраивание; энергия распределяется между всеми предметами."),
                    Component.literal("Нано → квантовая: квантовое ядро. Нано улучшается сервомодулем; квантовая — квантовым сервомодулем."),
                    Component.literal("Улучшения сохраняют заряд, зачарования, имя, встроенную панель и данные предмета.")), SolarMod.id("emi/armor_info_" +
                    armorIndex)));
            armorIndex++;
        }
        // One shared info page for the three boss drops describes how each is obtained and that
        // all are used for the quantum core.
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(SolarMod.DRAGON_SCALE.get()), EmiStack.of(SolarMod.WITHER_ESSENCE.get()),
                EmiStack.of(SolarMod.WARDEN_HEART.get())), List.of(
                Component.literal("Чешуя: 4 после завершённой смерти дракона Края; повторно призванный дракон тоже даёт добычу."),
                Component.literal("Эссенция визера: 2 за убийство визера. Сердце вардена: 1 за убийство вардена."),
                Component.literal("Добыча гарантированная, без множителя Добычи. Вся она нужна для квантового ядра.")), SolarMod.id("emi/boss_materials")));
        // Both panel upgrades start from the tier 0 panel: tier 1 takes a quantum core and tier 2
        // takes a night cell.
        for (var nextTier = 1; nextTier <= 2; nextTier++) {
            craft(registry, new ItemStack(SolarMod.PANEL_ITEMS.get(0).get()), new ItemStack(nextTier == 1 ? SolarMod.QUANTUM_CORE.get() :
                    SolarMod.NIGHT_CELL.get()), new ItemStack(SolarMod.PANEL_ITEMS.get(nextTier).get()), "panel_upgrade_" + nextTier);
        }
        // The sword and multitool get info pages only; they have no crafting page here.
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(SolarMod.SWORD.get())), List.of(
                Component.literal("Shift + ПКМ переключает режим меча."),
                Component.literal("Энергетический: 24 урона, 4 удара/с, Добыча V; 300 AE за успешное попадание."),
                Component.literal("Обычный: как алмазный меч — 7 урона, 1,6 удара/с, без расхода AE."),
                Component.literal("Без заряда — характеристики обычного режима; зачарования сохраняются.")), SolarMod.id("emi/sword_modes")));
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(SolarMod.PICKAXE.get())), List.of(
                Component.literal("Мультитул: кирка, топор, лопата и мотыга. Shift + ПКМ: 3×3 с плавкой / обычный 1×1."),
                Component.literal("Инструменты заряжаются от нагрудника, затем от другой брони. При зарядке от станции энергия распределяется поровну.")),
                SolarMod.id("emi/multitool")));
    }

    /**
     * Builds a shapeless two-ingredient recipe whose id is SolarMod.id of "emi/" plus path, so
     * callers must pass distinct paths to get distinct ids.
     */
    static void craft(EmiRegistry registry, ItemStack base, ItemStack input, ItemStack result, String path) {
        registry.addRecipe(new EmiCraftingRecipe(List.of(EmiStack.of(base), EmiStack.of(input)), EmiStack.of(result), SolarMod.id("emi/" + path), true));
    }
}
