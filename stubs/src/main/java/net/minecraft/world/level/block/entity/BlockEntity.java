// Stand-in for Minecraft's BlockEntity (host, not available here): a block's data at a position, saved as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /**
     * Does nothing here; Minecraft's setChanged marks the chunk for saving and updates
     * neighbouring comparators.
     */
    public void setChanged() {}
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    public void clearRemoved() { removed = false; }
    public void onChunkUnloaded() {}
    public boolean triggerEvent(int id, int param) { return false; }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return null; }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /**
     * Only loadAdditional runs; Minecraft's version also reads the block entity's data components
     * from the tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
}
