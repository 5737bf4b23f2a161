// Stand-in for Minecraft's BlockPlaceContext (host, not available here): where a block goes, next to the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        BlockPos clicked = ctx.getClickedPos();
        // Ignores the held item; the game calls canBeReplaced with this context.
        this.pos = ctx.getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(ctx.getClickedFace());
    }

    @Override public BlockPos getClickedPos() { return pos; }
    public Direction getHorizontalDirection() { return super.getHorizontalDirection(); }
}
