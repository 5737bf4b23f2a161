// Stand-in for Minecraft's HorizontalDirectionalBlock (host, not available here): a block with a horizontal FACING.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected HorizontalDirectionalBlock(Properties properties) { super(properties); }

    @Override
    protected abstract MapCodec<? extends HorizontalDirectionalBlock> codec();
}
