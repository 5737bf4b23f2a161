/*
 * Adds fixed Russian hint lines to item tooltips on the client: drone items show a placement hint
 * plus a crater radius from FlightRules.radius, and the stand item shows its controls.
 */
package ru.zentedex.geran;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "zentedex_geran", value = Dist.CLIENT)
public final class DroneTooltips {
    @SubscribeEvent public static void tooltip(ItemTooltipEvent event) {
        // A result above 0 marks a drone item, and anything else is checked against the stand
        // item.
        int variant = GeranMod.variant(event.getItemStack());
        if (variant > 0) {
            event.getToolTip().add(Component.literal("Установите на пусковую стойку правым кликом."));
            // Crater radius is looked up for each variant, while the range figure is fixed text.
            event.getToolTip().add(Component.literal("SKYFORGE. Радиус воронки: " + FlightRules.radius(variant)
                + " блоков. Дальность: до 8000."));
            event.getToolTip().add(Component.literal("В приватах — только урон, без разрушений и огня. Спавн безопасен."));
        } else if (event.getItemStack().is(GeranMod.STAND_ITEM.get())) {
            event.getToolTip().add(Component.literal("ПКМ: установить дрон / указать координаты X Y Z."));
            event.getToolTip().add(Component.literal("Один сигнал: залп до5 дронов с интервалом3с. Shift + ПКМ пустой рукой: снять дрон."));
            event.getToolTip().add(Component.literal("Наклонная площадка3×7. Оставьте весь объём свободным; управляет владелец."));
        }
    }
}
