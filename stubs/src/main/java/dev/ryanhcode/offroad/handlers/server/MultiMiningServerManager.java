// Stand-in for Offroad's MultiMiningServerManager (other mod, not available here): only the member the claims mixin names.
package dev.ryanhcode.offroad.handlers.server;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class MultiMiningServerManager {
    public static boolean addOrRefreshPos(Level level, BlockPos pos, MultiMiningSupplier supplier) {
        return true;
    }
}
