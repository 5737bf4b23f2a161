// Stand-in for Minecraft's LevelAccessor (host, not available here): only what this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
