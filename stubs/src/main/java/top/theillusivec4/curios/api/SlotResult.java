// Stand-in for Curios' SlotResult (mod, not available here): a worn stack and its slot.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
