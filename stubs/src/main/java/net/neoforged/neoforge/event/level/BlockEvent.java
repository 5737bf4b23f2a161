// Stand-in for NeoForge's BlockEvent (host, not available here): only what this project calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        /**
         * The fall distance is dropped here, whereas NeoForge's event keeps it for
         * getFallDistance.
         */
        public FarmlandTrampleEvent(LevelAccessor level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
            super(level, pos, state);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }

    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos;
        private BlockState newState;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
            super(level, pos, level.getBlockState(pos));
            this.liquidPos = liquidPos;
            this.newState = state;
        }

        public BlockPos getLiquidPos() { return liquidPos; }
        public BlockState getNewState() { return newState; }
        public void setNewState(BlockState state) { newState = state; }
        public BlockState getOriginalState() { return getState(); }
    }
}
