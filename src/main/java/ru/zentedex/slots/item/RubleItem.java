/*
 * A currency item with a fixed ruble value per unit. Using it on the server deposits value × count
 * into the player's account through Account.add and empties the held stack. The tooltip shows the
 * unit value, the stack total and a hint.
 */
package ru.zentedex.slots.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import ru.zentedex.slots.game.Account;

/**
 * Рубль-предмет номиналом value. ПКМ — кладёт всю стопку на счёт.
 */
public class RubleItem extends Item {
    /**
     * Rubles per single item, fixed when the item is registered.
     */
    private final int value;

    public RubleItem(int value, Properties properties) {
        super(properties);
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // The cast to long makes the value × count product overflow-free even for large
            // values.
            long rubles = (long) value * stack.getCount();
            Account.add(serverPlayer, rubles, "deposit item " + stack.getItem() + " x" + stack.getCount());
            // The count is cleared only after the deposit, and setting it to zero empties the
            // stack in that hand.
            stack.setCount(0);
            // A null player argument sends the sound to every nearby client, including the user.
            level.playSound(null, serverPlayer.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.4F);
        }
        // sidedSuccess reports success on both sides, although only the server deposits.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.wsslots.ruble.value", value).withStyle(ChatFormatting.GOLD));
        // The stack total is shown only when there is more than one item.
        if (stack.getCount() > 1) {
            tooltip.add(Component.translatable("item.wsslots.ruble.stack", (long) value * stack.getCount())
                    .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(Component.translatable("item.wsslots.ruble.hint").withStyle(ChatFormatting.GRAY));
    }
}
