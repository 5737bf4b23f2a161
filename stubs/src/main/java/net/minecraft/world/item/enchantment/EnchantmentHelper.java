// Stand-in for Minecraft's EnchantmentHelper (host, not available here): an item's level of an enchantment.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** The level in the stack's enchantments component. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    private EnchantmentHelper() {}
}
