/*
 * Block item for solar panel blocks. Its tooltip shows the tier's capacity and generation from the
 * SolarPower tables, the charge stored on this stack, and three fixed description lines.
 */
package ru.zentedex.solar;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public final class PanelItem extends BlockItem {

    public PanelItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip,
                                TooltipFlag flag) {
        // The cast assumes the block is a SolarBlock; tier indexes both SolarPower arrays, and
        // tier 2 gets a different prefix on its generation line from the other tiers.
        int tier = ((SolarBlock) getBlock()).tier;
        tip.add(Component.literal(
                "Ёмкость: " + String.format(Locale.ROOT, "%,.0f", SolarPower.CAP[tier]) + " AE"));
        tip.add(Component.literal(
                (tier == 2 ? "Постоянно: " : "Днём: ") + SolarPower.DAY[tier] + " AE/т"));
        // The stored charge comes from ChargeRecipe.panelEnergy, so it is clamped to the tier cap
        // and cut down to a whole number.
        tip.add(Component.literal(
                "Сохранённый заряд: " + (int) ChargeRecipe.panelEnergy(stack) + " AE"));
        tip.add(Component.literal(
                "Работает под землёй. Приоритет — зарядка, затем МЭ-сеть."));
        tip.add(Component.literal(
                "6 зарядных слотов и автоматическая зарядка в радиусе 6 блоков."));
        tip.add(Component.literal(
                "Панель + энергоброня: постоянное встраивание."));
    }
}
