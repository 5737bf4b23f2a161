/*
 * Defines the filler blocks of a launch platform. Each one stores its offset from the stand core
 * in rx, ry and rz, plus the platform's facing. core() turns that offset back into the stand's
 * position through LaunchPlatform.position, and clicks and neighbour changes on any part go to the
 * LaunchStand there. The shape is a slope built from eight slices whose height grows with depth
 * (rz) and drops by one full block for each level of height (ry).
 */
package ru.zentedex.geran;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PlatformPartBlock extends Block {
    public static final MapCodec<PlatformPartBlock> CODEC = simpleCodec(PlatformPartBlock::new);
    /**
     * The ranges allow 3 columns, 4 levels and 7 rows; the default column of 1 is the one core()
     * treats as zero offset.
     */
    public static final IntegerProperty X = IntegerProperty.create("rx", 0, 2);
    public static final IntegerProperty Y = IntegerProperty.create("ry", 0, 3);
    public static final IntegerProperty Z = IntegerProperty.create("rz", 0, 6);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public PlatformPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(X, 1)
            .setValue(Y, 0)
            .setValue(Z, 0)
            .setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(X, Y, Z, FACING);
    }

    /**
     * Inverts the stored offset: columns count from 1, so rx 0 or 2 lie one column to either side,
     * and y and z are negated. Example: rx 2, ry 1, rz 3 passes (-1, -1, -3) to position along
     * FACING.
     */
    public static BlockPos core(BlockPos position, BlockState state) {
        return LaunchPlatform.position(
            position,
            state.getValue(FACING),
            1 - state.getValue(X),
            -state.getValue(Y),
            -state.getValue(Z)
        );
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        VoxelShape shape = Shapes.empty();
        for (int index = 0; index < 8; index++) {
            // The height is 0.65 plus the depth reached at the slice's far edge times 0.41421356,
            // minus ry, clamped to 0..1. Example: rz 0, ry 0, slice 0 gives about 0.702; rz 2, ry
            // 1, slice 7 gives 0.65 + 3 × 0.41421356 − 1 ≈ 0.893.
            double top = Math.max(0, Math.min(1, 0.65 + (state.getValue(Z) + (index + 1) / 8.0) * 0.41421356 - state.getValue(Y)));
            // Slices clamped to zero height, on parts that lie above the slope, add no box.
            if (top <= 0) {
                continue;
            }
            double start = index / 8.0;
            double end = (index + 1) / 8.0;
            // Slices run along the facing direction, so the slope rises toward +z for SOUTH, −z
            // for NORTH, +x for EAST and −x for any other facing.
            VoxelShape part = switch (state.getValue(FACING)) {
                case SOUTH -> Shapes.box(0, 0, start, 1, top, end);
                case NORTH -> Shapes.box(0, 0, 1 - end, 1, top, 1 - start);
                case EAST -> Shapes.box(start, 0, 0, end, top, 1);
                default -> Shapes.box(1 - end, 0, 0, 1 - start, top, 1);
            };
            shape = Shapes.or(shape, part);
        }
        return shape;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        if (!level.isClientSide
            && player instanceof ServerPlayer serverPlayer
            && level.getBlockEntity(core(position, state)) instanceof LaunchStand stand) {
            stand.interact(serverPlayer);
        }
        // Reports success on both sides even when no stand sits at the core, so a click on a part
        // never passes through to other handling.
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
            // Only the main hand forwards the click, so one click does not interact twice, yet
            // both hands report success.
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
        BlockPos core = core(position, state);
        // The removing check keeps neighbour updates raised while the platform is torn down from
        // reaching the stand, and the block check confirms the core is still a stand.
        if (!level.isClientSide
            && !LaunchPlatform.removing(level, core)
            && level.getBlockState(core).is(GeranMod.STAND.get())
            && level.getBlockEntity(core) instanceof LaunchStand stand) {
            stand.power(LaunchPlatform.powered(level, core));
        }
    }
}
