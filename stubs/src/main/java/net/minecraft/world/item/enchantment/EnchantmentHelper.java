// Stand-in for Minecraft's EnchantmentHelper (host, not available here): an item's level of an enchantment.
package net.minecraft.world.item.enchantment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** Reads the level from the stack's enchantments component, as ItemParser keeps it: {levels:{'id':level,...}}. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        Object levels = stack.get(DataComponentPatch.type("enchantments"));
        if (levels == null) return 0;
        String id = BuiltInRegistries.registry(Registries.ENCHANTMENT).getKey(enchantment.value()).toString();
        Matcher m = Pattern.compile("'" + Pattern.quote(id) + "'\\s*:\\s*(\\d+)").matcher(levels.toString());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private EnchantmentHelper() {}
}
