// Stand-in for NeoForge's IClientItemExtensions (host, not available here): an item's client-side hooks, as registered.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};
    /** Host side: what RegisterClientExtensionsEvent registered, by item. */
    Map<Item, IClientItemExtensions> REGISTERED = new HashMap<>();

    static IClientItemExtensions of(ItemStack stack) { return REGISTERED.getOrDefault(stack.getItem(), DEFAULT); }

    /** The model worn armor is drawn with; the vanilla one unless an item gives its own. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) { return original; }
}
