// Stand-in for Minecraft's BaseEntityBlock (host, not available here): a block with a block entity and its ticker.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }

    @Override
    protected abstract MapCodec<? extends BaseEntityBlock> codec();

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    /** The ticker, when the block entity is of the expected type. */
    @SuppressWarnings("unchecked")
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(BlockEntityType<A> type,
            BlockEntityType<E> expected, BlockEntityTicker<? super E> ticker) {
        return expected == type ? (BlockEntityTicker<A>) ticker : null;
    }
}
