// Stand-in for NeoForge's IItemExtension (host, not available here): the item hooks NeoForge adds, as far as this project uses them.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ItemAbility;

public interface IItemExtension {
    default boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }

    /**
     * Both always give true here; NeoForge's defaults compare the old and new stacks instead.
     */
    default boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return true; }

    default boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) { return true; }
}
