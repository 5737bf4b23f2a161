// Stand-in for Minecraft's PistonStructureResolver (host, not available here): the line of blocks a piston would move.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;
    private final Level level;
    private final BlockPos start;
    private final Direction push;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level;
        this.push = extending ? facing : facing.getOpposite();
        this.start = extending ? pistonPos.relative(facing) : pistonPos.relative(facing, 2);
    }

    /** Collects the solid blocks in a line from the piston's face; replaceable ones are destroyed; more than 12 fail. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos p = start;
        while (!level.getBlockState(p).isAir()) {
            if (level.getBlockState(p).canBeReplaced()) { toDestroy.add(p); return true; }
            if (toPush.size() == MAX_PUSH) return false;
            toPush.add(p);
            p = p.relative(push);
        }
        return true;
    }

    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
