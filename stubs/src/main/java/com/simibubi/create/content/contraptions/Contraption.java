// Stand-in for Create's Contraption (other mod, not available here): only the members the claims mixin names.
package com.simibubi.create.content.contraptions;

import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public abstract class Contraption {
    public BlockPos anchor;

    protected boolean moveBlock(Level level, Direction forcedDirection, Queue<BlockPos> frontier, Set<BlockPos> visited)
            throws AssemblyException {
        // Here this always returns false and leaves the frontier and the visited set alone,
        // whereas Create's version takes the next position from the frontier and adds that block.
        return false;
    }
}
