// Stand-in for AE2's GridHelper (host, not available here): makes managed grid nodes. A created node joins the grid
// of a node exposed next to it, or starts its own; the stand-in's grids take all the energy sent to them.
package appeng.api.networking;

import java.util.EnumSet;
import java.util.Set;

import appeng.api.AECapabilities;
import appeng.api.networking.energy.IEnergyService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class GridHelper {
    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) {
        return new ManagedNode<>(owner, listener);
    }

    private GridHelper() {}

    private static final class ManagedNode<T> implements IManagedGridNode, IGridNode {
        private final T owner;
        private final IGridNodeListener<T> listener;
        private Set<Direction> sides = EnumSet.noneOf(Direction.class);
        private IGrid grid;

        ManagedNode(T owner, IGridNodeListener<T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override public IManagedGridNode setInWorldNode(boolean inWorld) { return this; }
        /**
         * The idle draw is ignored here, whereas AE2's node charges that power to its grid.
         */
        @Override public IManagedGridNode setIdlePowerUsage(double perTick) { return this; }
        @Override public IManagedGridNode setFlags(GridFlags... flags) { return this; }
        @Override public IManagedGridNode setExposedOnSides(Set<Direction> sides) { this.sides = sides; return this; }
        @Override public IManagedGridNode setTagName(String name) { return this; }
        @Override public boolean isReady() { return grid != null; }
        @Override public IGridNode getNode() { return grid == null ? null : this; }
        @Override public IGrid getGrid() { return grid; }
        @Override public void destroy() { grid = null; }
        @Override public void setOwningPlayer(Player player) { listener.onSaveChanges(owner, this); }
        /**
         * Nothing is written or read here, whereas AE2's managed node saves its data to the tag
         * and loads it back.
         */
        @Override public void saveToNBT(CompoundTag tag) {}
        @Override public void loadFromNBT(CompoundTag tag) {}

        @Override
        public void create(Level level, BlockPos pos) {
            for (Direction side : sides) {
                IInWorldGridNodeHost host = AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, pos.relative(side), null, null, side.getOpposite());
                IGridNode next = host == null ? null : host.getGridNode(side.getOpposite());
                if (next != null) grid = next.getGrid();
            }
            IEnergyService energy = (amount, mode) -> 0;
            if (grid == null) grid = () -> energy;
        }
    }
}
