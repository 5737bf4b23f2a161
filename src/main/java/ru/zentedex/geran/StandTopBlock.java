/*
 * Defines the plain block that sits above a stand core. It has no entity of its own: clicks and
 * neighbour changes are passed to the LaunchStand directly below. Breaking it also destroys that
 * core block, with drops, which then runs the core's own cleanup.
 */
package ru.zentedex.geran;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class StandTopBlock extends Block {
    public static final MapCodec<StandTopBlock> CODEC = simpleCodec(StandTopBlock::new);

    public StandTopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        if (!level.isClientSide
            && player instanceof ServerPlayer serverPlayer
            && level.getBlockEntity(position.below()) instanceof LaunchStand stand) {
            stand.interact(serverPlayer);
        }
        // Reports success on both sides even when no stand sits below.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        if (hand == InteractionHand.MAIN_HAND) {
            // Only the main hand forwards the click, so one click does not interact twice.
            useWithoutItem(state, level, position, player, hit);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(
        BlockState state,
        Level level,
        BlockPos position,
        Block block,
        BlockPos source,
        boolean movedByPiston
    ) {
        if (!level.isClientSide && level.getBlockEntity(position.below()) instanceof LaunchStand stand) {
            // Power is checked at the core position below, not at this block.
            stand.power(LaunchPlatform.powered(level, position.below()));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos position, BlockState newState, boolean movedByPiston) {
        // When the core is removed first, it has already been replaced by the time this runs, so
        // the stand check fails and the two blocks do not destroy each other in a loop.
        if (!state.is(newState.getBlock()) && !level.isClientSide
            && level.getBlockState(position.below()).is(GeranMod.STAND.get())) {
            // destroyBlock with true drops the core's items and triggers the core's onRemove,
            // which removes the platform.
            level.destroyBlock(position.below(), true);
        }
        super.onRemove(state, level, position, newState, movedByPiston);
    }
}
