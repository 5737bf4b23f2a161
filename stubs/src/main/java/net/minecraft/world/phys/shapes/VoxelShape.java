// Stand-in for Minecraft's VoxelShape (host, not available here): a block's shape as boxes in block coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
}
