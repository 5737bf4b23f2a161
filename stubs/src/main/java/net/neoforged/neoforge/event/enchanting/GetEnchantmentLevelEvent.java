// Stand-in for NeoForge's GetEnchantmentLevelEvent (host, not available here): lets mods change the enchantment levels a stack counts as having.
package net.neoforged.neoforge.event.enchanting;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.Event;

public class GetEnchantmentLevelEvent extends Event {
    private final ItemStack stack;
    private final ItemEnchantments.Mutable enchantments;

    public GetEnchantmentLevelEvent(ItemStack stack, ItemEnchantments.Mutable enchantments) {
        this.stack = stack;
        this.enchantments = enchantments;
    }

    public ItemStack getStack() { return stack; }
    public ItemEnchantments.Mutable getEnchantments() { return enchantments; }

    /**
     * Looks the key up in a global registry here, whereas NeoForge's event uses the registry
     * lookup it was posted with.
     */
    public Optional<Holder.Reference<Enchantment>> getHolder(ResourceKey<Enchantment> key) {
        return BuiltInRegistries.registry(Registries.ENCHANTMENT).getHolder(key);
    }
}
