/*
 * A wearable item that belongs in the head slot. A right-click in the air hands off to the shared
 * swap helper, which exchanges the held stack with whatever is worn there.
 */
package ru.zentedex.geran.fpv;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** FPV goggles: bound to a drone by a right-click on it, worn on the head to pilot it (FpvService). */
public final class GogglesItem extends Item implements Equipable {
    public GogglesItem(Properties properties) {
        super(properties);
    }

    @Override public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.HEAD; }

    // ПКМ в воздухе надевает очки.
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // swapWithEquipmentSlot asks getEquipmentSlot where to put the item, so changing HEAD
        // above also changes where a right-click puts the goggles.
        return swapWithEquipmentSlot(this, level, player, hand);
    }
}
