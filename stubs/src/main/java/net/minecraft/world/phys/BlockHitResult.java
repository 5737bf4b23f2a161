// Stand-in for Minecraft's BlockHitResult (host, not available here): only what this project calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean inside;
    private boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        super(location);
        this.direction = direction;
        this.pos = pos;
        this.inside = inside;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        BlockHitResult result = new BlockHitResult(location, direction, pos, false);
        result.miss = true;
        return result;
    }

    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
    public boolean isInside() { return inside; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
