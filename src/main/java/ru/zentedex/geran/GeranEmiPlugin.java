/*
 * Registers EMI information pages for the flight controller, the jet module, AE2 certus quartz
 * dust and the four drone item variants. Each page goes through the info helper, which pairs one
 * item stack with one literal text and registers it as an EmiInfoRecipe. The drone pages take
 * their span, health and crater radius from FlightRules, so those figures change with that class
 * rather than being fixed in the text.
 */
package ru.zentedex.geran;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

@EmiEntrypoint
public final class GeranEmiPlugin implements EmiPlugin {

    /**
     * The path becomes the recipe id under the mod namespace as info/<path>, so each page needs
     * its own path or two recipes would share an id.
     */
    private static void info(EmiRegistry registry, net.minecraft.world.item.Item item, String path, String text) {
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(item)), List.of(Component.literal(text)), GeranMod.id("info/" + path)));
    }

    @Override
    public void register(EmiRegistry registry) {
        info(registry, GeranMod.FLIGHT_CONTROLLER.get(), "flight_controller",
                "Высекатель AE2: инженерный процессор сверху, заготовка контроллера в середине, вычислительный процессор снизу. "
        + "Подайте AE/FE. Все три компонента расходуются. Заготовка собирается из изменчивых кристаллов, кремния, красной пыли и меди; "
        + "выберите её рецепт верстака.");

        info(registry, GeranMod.JET_MODULE.get(), "jet_module",
                "Высекатель AE2: инженерный процессор сверху, незеритовый слиток посередине, энергетическая ячейка AE2 снизу. "
        + "Подайте AE/FE. Все компоненты расходуются. Create не требуется.");

        // The AE2 dust item is looked up by its registry name at registration time rather than
        // through a typed holder, so this class refers to AE2 only by id.
        info(registry, BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:certus_quartz_dust")), "certus_dust",
                "Пыль истинного кварца: положите кристалл истинного кварца в СРЕДНИЙ слот высекателя AE2. Верхний и нижний слоты оставьте пустыми — печати не нужны. "
        + "Подайте AE/FE. Один кристалл даёт одну пыль. Старого кварцевого дробителя в этой версии AE2 нет.");

        // Builds one page per drone variant, 1 through 4, with paths geran_1 to geran_4.
        for (int i = 1; i <= 4; i++) {
            int variant = i;
            // The default branch covers variant 1. For example, i = 3 selects GERAN3 and puts
            // FlightRules.span(3), health(3) and radius(3) into that page's text.
            Item drone = switch (variant) { case 2 -> GeranMod.GERAN2.get(); case 3 -> GeranMod.GERAN3.get(); case 4 -> GeranMod.GERAN4.get(); default -> GeranMod.GERAN1.get(); };
            info(registry, drone, "geran_" + i,
                    "SVOWHITESHORES: установите дрон на свою стойку, укажите X Y Z и подайте новый сигнал рычага. "
                    + "Магазин5 дронов, интервал3с, дальность8000, максимум5 в воздухе. Размах "
                    + FlightRules.span(variant) + " блоков; прочность " + FlightRules.health(variant)
                    + ". Можно сбить оружием: повреждённый корпус падает без боевого взрыва. "
                    + "Полёт с инерцией и креном, ускорение при снижении. Радиус воронки "
                    + FlightRules.radius(variant) + "; разрушает любые блоки, включая приваты. "
                    + "Модульные рецепты используют AE2 без Create; варианты2–4 улучшают предыдущий дрон.");
        }
    }
}
