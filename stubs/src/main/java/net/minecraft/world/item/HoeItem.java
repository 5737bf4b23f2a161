// Stand-in for Minecraft's HoeItem (host, not available here): tills the top of dirt into farmland.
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

public class HoeItem extends DiggerItem {
    public static final Map<Block, BlockState> TILLABLES = Map.of(Blocks.DIRT, Blocks.FARMLAND.defaultBlockState());

    public HoeItem(Tier tier, Properties properties) { super(tier, BlockTags.MINEABLE_WITH_HOE, properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        BlockState tilled = level.getBlockState(context.getClickedPos()).getToolModifiedState(context, ItemAbilities.HOE_TILL, false);
        if (tilled == null || context.getClickedFace() == Direction.DOWN || !level.isEmptyBlock(context.getClickedPos().above())) return InteractionResult.PASS;
        // Only the block changes here; Minecraft's hoe also plays the till sound and damages the
        // hoe.
        if (!level.isClientSide()) level.setBlock(context.getClickedPos(), tilled, 11);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
