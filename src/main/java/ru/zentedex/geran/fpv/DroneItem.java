/*
 * Places a drone entity when the item is used on a block face. Both sides check the world border,
 * free space and build permission. Only the server creates the entity, applies the type, position,
 * facing, owner and item data, then removes one item from the stack. The tooltip reports range and
 * slot count from the item's type and changes its last line when there are no slots.
 */
package ru.zentedex.geran.fpv;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DroneItem extends Item {
    final FpvType type;

    public DroneItem(Properties properties, FpvType type) {
        super(properties);
        this.type = type;
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.FAIL;
        // The spawn point sits 0.1 blocks out from the clicked face, so the drone does not start
        // inside the block.
        Vec3 place = context.getClickLocation().relative(context.getClickedFace(), 0.1);
        // The box is centred half a height above the spawn point, so its bottom rests on it; for
        // example, a height of 0.5 puts the centre 0.25 up.
        AABB volume = AABB.ofSize(place.add(0, type.height / 2.0F, 0), type.width, type.height, type.width);
        // The permission check uses the block next to the clicked face, which is where the drone
        // will stand.
        if (!level.getWorldBorder().isWithinBounds(volume) || !level.noCollision(volume)
                || !player.mayUseItemAt(context.getClickedPos().relative(context.getClickedFace()),
                context.getClickedFace(), context.getItemInHand()))
            return InteractionResult.FAIL;
        if (!level.isClientSide) {
            FpvDrone drone = new FpvDrone(FpvModule.ENTITY.get(), level);
            drone.type(type);
            drone.setPos(place);
            drone.setYRot(player.getYRot());
            // Владелец фиксируется сразу при создании.
            drone.owner(player.getUUID());
            drone.readItem(context.getItemInHand());
            // If the world refuses the entity, the stack is left untouched and the use fails.
            if (!level.addFreshEntity(drone)) return InteractionResult.FAIL;
            context.getItemInHand().shrink(1);
        }
        // The client returns success as well, so the hand swings while the server does the
        // spawning.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
                                          List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Дальность: " + type.range + " блоков • слотов: " + type.slots));
        tooltip.add(Component.literal("Поставьте на землю. ПКМ очками — привязка."));
        tooltip.add(Component.literal(type.slots > 0
                ? "ПКМ зарядом/миной — загрузка. Shift+ПКМ пустой рукой — забрать."
                : "Наблюдатель: боеприпасы не устанавливаются."));
    }
}
