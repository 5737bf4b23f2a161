// Stand-in for AE2's IManagedGridNode (host, not available here): the grid node a block entity keeps and manages.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setIdlePowerUsage(double perTick);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setTagName(String name);

    boolean isReady();

    void create(Level level, BlockPos pos);

    void destroy();

    IGridNode getNode();

    IGrid getGrid();

    void setOwningPlayer(Player player);

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
