// Stand-in for NeoForge's BlockCapability (host, not available here): a capability of blocks, found through the
// providers registered for the block entity's type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();

    private BlockCapability() {}

    /**
     * Ignores name and type and makes a new capability on every call; NeoForge gives the one
     * capability registered under that name.
     */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) { return new BlockCapability<>(); }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity be, C context) {
        if (be == null) be = level.getBlockEntity(pos);
        ICapabilityProvider<BlockEntity, C, T> provider = be == null ? null : providers.get(be.getType());
        return provider == null ? null : provider.getCapability(be, context);
    }
}
