// Stand-in for Minecraft's BlockItem (host, not available here): places its block on the clicked face.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() {
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? super.getDescriptionId() : "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext ctx) {
        var level = ctx.getLevel();
        var pos = ctx.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(ctx);
        if (state == null) return InteractionResult.FAIL;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, ctx.getPlayer())).isCanceled()) return InteractionResult.FAIL;
        // No collision check, placement sound or game event here, which Minecraft's
        // BlockItem.place adds around setting the block.
        level.setBlockAndUpdate(pos, state);
        block.setPlacedBy(level, pos, state, ctx.getPlayer(), ctx.getItemInHand());
        if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
