/*
 * Diamond-tier energy sword with two modes held in the stack's custom data. In combat mode it
 * spends HIT_COST energy per hit while charged, and in normal mode it spends nothing. Sneak-use
 * toggles the mode on the server, and the tooltip and bar colour follow the mode. Re-equip and
 * block-break resets ignore data-only stack changes, so spending energy does not disturb swinging
 * or mining.
 */
package ru.zentedex.solar;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;

public final class PoweredSword extends SwordItem implements EnergyItem {
    public static final int HIT_COST = 300;

    public PoweredSword() {
        super(
                Tiers.DIAMOND,
                new Item.Properties()
                        .durability(1561)
                        .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                        .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))
        );
    }

    public static boolean combat(ItemStack stack) {
        // Any SwordMode other than 1 counts as combat, and so does a missing tag (read as 0), so a
        // new sword starts in combat mode.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("SwordMode") != 1;
    }

    public static boolean powered(ItemStack stack) {
        // Requires combat mode and at least 300 stored, so it is always false in normal mode.
        return combat(stack) && EnergyItem.stored(stack) >= HIT_COST;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking, use passes and the sword does nothing.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Writes 1 when currently in combat mode and 0 otherwise, flipping the mode. The
            // message below reads the stack after the write, so it names the new mode.
            data.putInt("SwordMode", combat(stack) ? 1 : 0);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            player.displayClientMessage(
                    Component.literal(
                            combat(stack) ? "Меч: энергетический режим" : "Меч: обычный алмазный режим, без расхода AE"
                    ),
                    true
            );
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public double capacity() {
        return 250000.0;
    }

    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    public int getEnchantmentValue() {
        return 18;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Energy is spent only while powered and when the attacker is not a creative player, so
        // non-player attackers also pay.
        if (powered(stack) && (!(attacker instanceof Player player) || !player.isCreative())) {
            EnergyItem.spend(stack, HIT_COST);
        }
        return true;
    }

    /**
     * Left empty so the base sword's after-hit handling does not run.
     */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    public int getBarWidth(ItemStack stack) {
        return (int) Math.round(13.0 * getAECurrentPower(stack) / capacity());
    }

    public int getBarColor(ItemStack stack) {
        return combat(stack) ? 5430527 : 4784478 + 3707712;
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EnergyItem.tooltip(stack, tooltip);
        tooltip.add(
                Component.literal(
                        combat(stack)
                                ? "Энергетический: 24 урона, 4 удара/с, Добыча V; 300 AE за попадание"
                                : "Обычный: 7 урона, 1,6 удара/с; без расхода AE"
                )
        );
        tooltip.add(Component.literal("Shift + ПКМ — переключить режим"));
        // Combat mode without enough energy adds an extra warning line.
        if (combat(stack) && !powered(stack))
            tooltip.add(Component.literal("Нет энергии: характеристики алмазного меча"));
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // isSameItem compares item type only, so energy changes in the stack's components do not
        // replay the equip animation.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) {
        // Likewise, block-breaking progress is reset only when the item itself changes, not when
        // energy is spent.
        return !ItemStack.isSameItem(oldStack, newStack);
    }
}
