// Stand-in for Sable's SubLevelAssemblyHelper (other mod, not available here): only the member the claims mixin names.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class SubLevelAssemblyHelper {
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos controller, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        return new ServerSubLevel();
    }
}
