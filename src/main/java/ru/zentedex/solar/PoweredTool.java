/*
 * Defines a netherite-tier tool that runs on stored energy and acts as pickaxe, axe, shovel and
 * hoe. A two-value mode is kept in the stack's custom data under "PickMode" and flipped by
 * sneak-use. In mode 0, mining speed is four times higher. Mining speed, tool abilities and
 * right-click block actions all check EnergyItem.stored first. Each mined block costs
 * SolarCosts.BLOCK and each right-click action costs 20; both are charged on the server and
 * skipped for creative players. The durability bar is used to show charge instead.
 */
package ru.zentedex.solar;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public final class PoweredTool extends PickaxeItem implements EnergyItem {
    public PoweredTool() {
        // Unbreakable(false) stops the item taking damage and hides the vanilla "Unbreakable"
        // tooltip line. The attribute arguments add an attack damage bonus of 1 and an attack
        // speed modifier of -2.8 to the netherite tier.
        super(Tiers.NETHERITE, new Item.Properties().durability(2031)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .attributes(createAttributes(Tiers.NETHERITE, 1, -2.8F)));
    }

    @Override
    public double capacity() {
        // Maximum charge; also the denominator of the bar width.
        return 250000.0;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue() {
        return 18;
    }

    /** 0 = режим 3×3 с плавкой и ускорением, 1 = обычный режим 1×1 без усилений. */
    public static int mode(ItemStack stack) {
        // Any stored value other than 1, including a missing tag (read as 0), counts as mode 0, so
        // a fresh stack starts in the boosted mode.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("PickMode") == 1 ? 1 : 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only sneak-use toggles the mode; a plain use passes so other handlers can act.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // 1 - mode maps 0 to 1 and 1 to 0. Since mode() has already normalised stray values,
            // the stored value stays 0 or 1, and the message below re-reads it to report the new
            // mode.
            tag.putInt("PickMode", 1 - mode(stack));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.literal(mode(stack) == 0
                    ? "Мультитул: 3×3 с плавкой"
                    : "Мультитул: обычный 1×1 без усилений"), true);
        }
        // sidedSuccess makes the client swing the hand while the server does the actual change.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static boolean mineable(BlockState state) {
        // Any of the four vanilla tool tags counts, so speed and drops treat the item as all four
        // tools at once.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.MINEABLE_WITH_HOE);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Below the cost of one block, the tool mines every block at bare-hand speed 1.
        if (EnergyItem.stored(stack) < SolarCosts.BLOCK) return 1;
        // Example: a stone block gets the netherite tier speed times 4 in mode 0 and the plain
        // tier speed in mode 1. A block outside the four tags stays at 1 in both modes.
        return (mineable(state) ? Tiers.NETHERITE.getSpeed() : 1) * (mode(stack) == 0 && mineable(state) ? 4 : 1);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Drops need one of the four tags and a block not listed as too hard for the netherite
        // tier.
        return mineable(state) && !state.is(Tiers.NETHERITE.getIncorrectBlocksForDrops());
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility action) {
        // The 20-unit floor equals the charge useOn spends per action, so abilities are refused
        // once an action could not be paid for.
        if (EnergyItem.stored(stack) < 20.0) return false;
        return ItemAbilities.DEFAULT_PICKAXE_ACTIONS.contains(action)
                || ItemAbilities.DEFAULT_AXE_ACTIONS.contains(action)
                || ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(action)
                || ItemAbilities.DEFAULT_HOE_ACTIONS.contains(action);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Sneak-clicking a block toggles the mode just like sneak-use in the air, and spends no
        // energy.
        if (player != null && player.isShiftKeyDown()) return use(context.getLevel(), player, context.getHand()).getResult();
        // A null player is treated as non-creative and so must have charge.
        if (EnergyItem.stored(stack) < 20.0 && (player == null || !player.isCreative())) return InteractionResult.FAIL;
        // Clicks in unloaded chunks are refused before any block state is read.
        if (!context.getLevel().hasChunkAt(context.getClickedPos())) return InteractionResult.FAIL;
        // The order decides which action wins. Bark stripping, scraping or wax removal come first;
        // then tilling on the top face or path making on other faces.
        InteractionResult result = axeUse(context);
        if (!result.consumesAction()) result = context.getClickedFace() == Direction.UP
                ? Items.NETHERITE_HOE.useOn(context) : Items.NETHERITE_SHOVEL.useOn(context);
        // This second shovel attempt lets a top face the hoe rejected still become a path.
        if (!result.consumesAction()) result = Items.NETHERITE_SHOVEL.useOn(context);
        // Charge is spent only on the server and only when an action actually took place.
        if (result.consumesAction() && !context.getLevel().isClientSide
                && (player == null || !player.isCreative())) EnergyItem.spend(stack, 20.0);
        return result;
    }

    /**
     * Tries strip, scrape and wax-off in that order, with the sound at the same index. The first
     * ability that yields a changed state is applied and the rest are skipped. The server writes
     * the block, plays the sound and emits the block-change event, while the client only reports
     * success. Returns PASS when no ability applies.
     */
    static InteractionResult axeUse(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        ItemAbility[] actions = {ItemAbilities.AXE_STRIP, ItemAbilities.AXE_SCRAPE, ItemAbilities.AXE_WAX_OFF};
        SoundEvent[] sounds = {SoundEvents.AXE_STRIP, SoundEvents.AXE_SCRAPE, SoundEvents.AXE_WAX_OFF};
        for (int i = 0; i < actions.length; i++) {
            BlockState changed = state.getToolModifiedState(context, actions[i], false);
            if (changed == null) continue;
            if (!level.isClientSide) {
                level.setBlock(pos, changed, Block.UPDATE_ALL_IMMEDIATE);
                level.playSound(null, pos, sounds[i], SoundSource.BLOCKS, 1, 1);
                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(context.getPlayer(), changed));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // On the server, each broken block costs SolarCosts.BLOCK unless a creative player breaks
        // it; non-player miners always pay.
        if (!level.isClientSide && (!(miner instanceof Player player) || !player.isCreative()))
            EnergyItem.spend(stack, SolarCosts.BLOCK);
        return true;
    }

    @Override public boolean isBarVisible(ItemStack stack) { return true; }
    /**
     * Scales charge to the 13-pixel bar; for example, 125000 of 250000 gives 6.5, which rounds to
     * 7.
     */
    @Override public int getBarWidth(ItemStack stack) { return (int) Math.round(13 * getAECurrentPower(stack) / capacity()); }
    @Override public int getBarColor(ItemStack stack) { return 0x52DCFF; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EnergyItem.tooltip(stack, tooltip);
        tooltip.add(Component.literal("Кирка · топор · лопата · мотыга"));
        tooltip.add(Component.literal("ПКМ сверху — вспашка; сбоку — дорожка; по дереву — кора."));
        tooltip.add(Component.literal(mode(stack) == 0 ? "3×3 · автоплавка · ускорение" : "1×1 · без усилений"));
        tooltip.add(Component.literal("Shift + ПКМ: сменить режим. Shift при добыче: один блок."));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Data changes on the same item are ignored, so charge and mode updates do not replay the
        // equip animation while the item is held.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) {
        // A mode flip restarts breaking progress because the two modes mine at different speeds.
        return !ItemStack.isSameItem(oldStack, newStack) || mode(oldStack) != mode(newStack);
    }
}
