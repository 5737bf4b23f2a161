// Stand-in for Offroad's MultiMiningSupplier (other mod, not available here): only what this project calls.
package dev.ryanhcode.offroad.handlers.server;

import net.minecraft.core.BlockPos;

public interface MultiMiningSupplier {
    BlockPos getLocation();
}
