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

    /** Walks the ray in steps of 1/16 block; the first block with collision stops it, hit on the face the ray enters it by. */
    default BlockHitResult clip(ClipContext clip) {
        Vec3 ray = clip.getTo().subtract(clip.getFrom());
        int steps = Math.max(1, (int) Math.ceil(ray.length() * 16));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = clip.getFrom().add(ray.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            // Every block with collision stops the ray as a full cube and fluids never do; the
            // game clips against each block's shape and follows the context's block and fluid
            // modes.
            if (getBlockState(pos).getBlock().properties().noCollision) continue;
            // the face: of the three sides that face the ray, the one whose plane the ray crosses last
            double[] from = {clip.getFrom().x, clip.getFrom().y, clip.getFrom().z}, d = {ray.x, ray.y, ray.z}, corner = {pos.getX(), pos.getY(), pos.getZ()};
            Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
            Direction face = Direction.UP;
            double enter = 0;
            for (int a = 0; a < 3; a++) {
                double t = d[a] == 0 ? -1 : (corner[a] + (d[a] > 0 ? 0 : 1) - from[a]) / d[a];
                if (t >= enter) { enter = t; face = faces[a][d[a] > 0 ? 1 : 0]; }
            }
            return new BlockHitResult(clip.getFrom().add(ray.scale(enter)), face, pos, false);
        }
        // a miss answers the face nearest the reversed ray
        Direction back = java.util.Arrays.stream(Direction.values())
                .min(java.util.Comparator.comparingDouble(d -> d.getStepX() * ray.x + d.getStepY() * ray.y + d.getStepZ() * ray.z)).orElseThrow();
        return BlockHitResult.miss(clip.getTo(), back, BlockPos.containing(clip.getTo().x, clip.getTo().y, clip.getTo().z));
    }
}
