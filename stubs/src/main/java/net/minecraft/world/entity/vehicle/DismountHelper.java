// Stand-in for Minecraft's DismountHelper (host, not available here): where an entity of a type can stand.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    /** The feet block's bottom centre, when the type's height is free of collisions there above a sturdy floor; with
     *  onlySafe a hot floor is refused too. Null when there is no such spot. */
    public static Vec3 findSafeDismountLocation(EntityType<?> type, LevelAccessor level, BlockPos pos, boolean onlySafe) {
        if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) return null;
        // Only magma is refused here; Minecraft's onlySafe check refuses any block the type counts
        // as dangerous.
        if (onlySafe && !type.fireImmune() && level.getBlockState(pos.below()).is(Blocks.MAGMA_BLOCK)) return null;
        for (int y = 0; y < type.getHeight(); y++)
            if (!level.getBlockState(pos.above(y)).getCollisionShape(level, pos.above(y)).isEmpty()) return null;
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }
}
