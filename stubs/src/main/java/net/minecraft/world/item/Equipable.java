// Stand-in for Minecraft's Equipable (host, not available here): an item worn in an equipment slot, put on by a right-click.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    /** Puts the held stack on and hands back what was worn. */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand), worn = player.getItemBySlot(getEquipmentSlot());
        // No binding-curse or identical-stack check here, which Minecraft makes before swapping
        // and fails on.
        player.setItemSlot(getEquipmentSlot(), held);
        return InteractionResultHolder.sidedSuccess(worn, level.isClientSide());
    }
}
