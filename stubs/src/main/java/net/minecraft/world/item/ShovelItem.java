// Stand-in for Minecraft's ShovelItem (host, not available here): flattens dirt into a path.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;

public class ShovelItem extends DiggerItem {
    public static final Map<Block, BlockState> FLATTENABLES = Map.of(Blocks.DIRT, Blocks.DIRT_PATH.defaultBlockState());

    public ShovelItem(Tier tier, Properties properties) { super(tier, BlockTags.MINEABLE_WITH_SHOVEL, properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        if (context.getClickedFace() == Direction.DOWN) return InteractionResult.PASS;
        BlockState path = level.getBlockState(context.getClickedPos()).getToolModifiedState(context, ItemAbilities.SHOVEL_FLATTEN, false);
        if (path == null || !level.isEmptyBlock(context.getClickedPos().above())) return InteractionResult.PASS;
        // Only the block changes here; Minecraft's shovel also plays a sound, damages the shovel
        // and can douse campfires.
        if (!level.isClientSide()) level.setBlock(context.getClickedPos(), path, 11);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
