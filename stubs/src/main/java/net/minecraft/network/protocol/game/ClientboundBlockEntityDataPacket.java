// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host, not available here): a block entity's update for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos) {
    /**
     * Keeps only the position; Minecraft's packet also carries the update tag.
     */
    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) { return new ClientboundBlockEntityDataPacket(entity.getBlockPos()); }
}
