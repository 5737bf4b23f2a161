// Stand-in for Minecraft's BlockGetter (host, not available here): read access to blocks, and rays through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    int getHeight();

    int getMinBuildHeight();

    /** Walks the ray in steps of 1/16 block; the first block with collision stops it (the face hit isn't worked out). */
    default BlockHitResult clip(ClipContext clip) {
        Vec3 ray = clip.getTo().subtract(clip.getFrom());
        int steps = Math.max(1, (int) Math.ceil(ray.length() * 16));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = clip.getFrom().add(ray.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!getBlockState(pos).getBlock().properties().noCollision) return new BlockHitResult(at, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(clip.getTo(), Direction.UP, BlockPos.containing(clip.getTo().x, clip.getTo().y, clip.getTo().z));
    }
}
