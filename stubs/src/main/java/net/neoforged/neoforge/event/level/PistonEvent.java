// Stand-in for NeoForge's PistonEvent (host, not available here): only what this project calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonMoveType moveType;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
        this.moveType = moveType;
    }

    public Direction getDirection() { return direction; }
    public BlockPos getFaceOffsetPos() { return getPos().relative(direction); }

    public PistonStructureResolver getStructureHelper() {
        LevelAccessor level = getLevel();
        return level instanceof Level l ? new PistonStructureResolver(l, getPos(), direction, moveType == PistonMoveType.EXTEND) : null;
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }

    /**
     * Only EXTEND here, whereas NeoForge also has RETRACT, so every stub piston event counts as
     * extending.
     */
    public enum PistonMoveType { EXTEND }
}
