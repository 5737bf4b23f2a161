// Stand-in for Minecraft's WorldBorder (host, not available here): the default border, centred on 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    /**
     * Fixed size centred on 0, 0; Minecraft's border can be moved and resized.
     */
    private final double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -size / 2 && pos.getX() < size / 2 && pos.getZ() + 1 > -size / 2 && pos.getZ() < size / 2;
    }

    /** True when the whole box is inside the border. */
    public boolean isWithinBounds(AABB box) {
        return box.minX >= -size / 2 && box.maxX <= size / 2 && box.minZ >= -size / 2 && box.maxZ <= size / 2;
    }
}
