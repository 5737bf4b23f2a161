/*
 * Defines the core block of a launch stand: a horizontally facing block whose LaunchStand entity
 * is ticked only on the server. It can be placed only by a player, only where
 * LaunchPlatform.canBuild accepts the clicked position and look direction, and only when the block
 * above is air. Once placed it adds a STAND_TOP block above, records the placer as owner and asks
 * LaunchPlatform to build the rest, clearing RAMPED if that fails. Server-side clicks and
 * neighbour changes go to the entity. Breaking the block drops its drone and reserve stacks and
 * removes the platform and the top block.
 */
package ru.zentedex.geran;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class LaunchStandBlock extends BaseEntityBlock {
    public static final MapCodec<LaunchStandBlock> CODEC = simpleCodec(LaunchStandBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Set true at placement and cleared in setPlacedBy when LaunchPlatform.build returns false, so
     * it records whether the platform build succeeded.
     */
    public static final BooleanProperty RAMPED = BooleanProperty.create("ramped");

    public LaunchStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every successful placement overrides both values in getStateForPlacement, so these
        // defaults apply only to states made in other ways.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(RAMPED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RAMPED);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and createTickerHelper yields null unless the requested type is
        // STAND_ENTITY, so LaunchStand.tick runs only for this stand's own entity on the server.
        return level.isClientSide ? null : createTickerHelper(type, GeranMod.STAND_ENTITY.get(), (serverLevel, position, blockState, stand) -> LaunchStand.tick(serverLevel, position, blockState, stand));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new LaunchStand(position, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels the placement, so a placement with no player, a site
        // LaunchPlatform refuses, or a non-air block above all leave the item unplaced.
        if (context.getPlayer() != null
            && LaunchPlatform.canBuild(
                context.getLevel(),
                context.getClickedPos(),
                context.getHorizontalDirection(),
                context.getPlayer()
            )
            && context.getLevel().getBlockState(context.getClickedPos().above()).isAir()) {
            // The block faces the player's horizontal look direction, and RAMPED starts true in
            // case the later build fails and clears it.
            return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(RAMPED, true);
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // Only a server-side placement by a player, with the stand entity already present,
        // continues; otherwise no top block, owner or platform is created.
        if (level.isClientSide
            || !(placer instanceof Player player)
            || !(level.getBlockEntity(position) instanceof LaunchStand stand)) {
            return;
        }
        // The top block goes in before the platform is built, and getStateForPlacement has already
        // checked that this spot was air.
        level.setBlock(position.above(), GeranMod.STAND_TOP.get().defaultBlockState(), Block.UPDATE_ALL);
        stand.owner = player.getUUID();
        if (!LaunchPlatform.build(level, position, player)) {
            // The stand stays even when the platform cannot be built and only loses the ramp flag;
            // since the block type is unchanged, onRemove skips all of its cleanup for this state
            // change.
            level.setBlock(position, state.setValue(RAMPED, false), Block.UPDATE_ALL);
        }
        // Marks the entity dirty so the newly set owner is saved.
        stand.setChanged();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        return interact(level, position, player);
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
        if (hand != InteractionHand.MAIN_HAND) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Off-hand clicks are skipped so one click does not interact twice; the main hand reports
        // success whatever item is held, so the item's own use does not follow.
        interact(level, position, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private InteractionResult interact(Level level, BlockPos position, Player player) {
        // Clients report success without acting; the server forwards to the stand and returns
        // CONSUME even when no stand entity or no ServerPlayer is found.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(position) instanceof LaunchStand stand && player instanceof ServerPlayer serverPlayer) {
            stand.interact(serverPlayer);
        }
        return InteractionResult.CONSUME;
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
        if (!level.isClientSide && level.getBlockEntity(position) instanceof LaunchStand stand) {
            // Any neighbour change rechecks power through LaunchPlatform.powered and pushes the
            // result to the stand.
            stand.power(LaunchPlatform.powered(level, position));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos position, BlockState newState, boolean movedByPiston) {
        // Cleanup runs only when the block turns into a different block, not on state-only changes
        // such as clearing RAMPED in setPlacedBy.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(position) instanceof LaunchStand stand) {
            if (!level.isClientSide) {
                // The burst is cleared first, then the stored drone and each reserve stack drop at
                // the block centre, 0.8 up; all of this happens only on the server.
                stand.clearBurst();
            }
            if (!level.isClientSide && !stand.drone.isEmpty()) {
                Containers.dropItemStack(
                    level,
                    position.getX() + 0.5,
                    position.getY() + 0.8,
                    position.getZ() + 0.5,
                    stand.drone
                );
            }
            if (!level.isClientSide) {
                for (ItemStack reserve : stand.reserve) {
                    Containers.dropItemStack(
                        level,
                        position.getX() + 0.5,
                        position.getY() + 0.8,
                        position.getZ() + 0.5,
                        reserve
                    );
                }
            }
        }
        if (!state.is(newState.getBlock()) && !level.isClientSide) {
            // The platform is removed using the facing read from the old state, because this
            // position is already being replaced.
            LaunchPlatform.remove(level, position, LaunchPlatform.facing(state));
        }
        // By now the level holds newState at this position, so StandTopBlock.onRemove finds no
        // stand below and does not try to destroy it again; removeBlock drops nothing.
        if (!state.is(newState.getBlock())
            && level.getBlockState(position.above()).is(GeranMod.STAND_TOP.get())) {
            level.removeBlock(position.above(), false);
        }
        super.onRemove(state, level, position, newState, movedByPiston);
    }
}
