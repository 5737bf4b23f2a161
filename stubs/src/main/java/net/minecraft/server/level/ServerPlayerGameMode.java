// Stand-in for Minecraft's ServerPlayerGameMode (host, not available here): a player breaking a block, as the server does it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** BreakEvent first (false when refused); then the block goes, the held tool is told, and a survival player gets the drops. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        if (player.isCreative()) return true;
        ItemStack tool = player.getMainHandItem(), used = tool.copy();
        boolean harvest = !state.requiresCorrectToolForDrops() || !tool.isEmpty() && tool.getItem().isCorrectToolForDrops(tool, state);
        if (!tool.isEmpty()) tool.getItem().mineBlock(tool, level, state, pos, player);
        // Drops directly, unlike Minecraft, which goes through Block.playerDestroy, which also
        // awards the mined-block stat and adds food exhaustion.
        if (harvest) Block.dropResources(state, level, pos, be, player, used);
        return true;
    }
}
