/*
 * Block entity for a solar generator that is also an AE2 in-world grid node. Each server tick it
 * computes generation from the block's tier, sky access, time of day and weather, and adds it to a
 * buffer capped by the tier's capacity. It then runs SolarCharging on the block and pushes energy
 * above a quarter of capacity into the connected grid. The buffer, the six-slot inventory and the
 * node state are saved to NBT, and the node is destroyed when the block is removed or its chunk
 * unloads.
 */
package ru.zentedex.solar;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AECableType;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SolarEntity extends BlockEntity implements IInWorldGridNodeHost {

    /**
     * Buffered AE, capped at capacity() after each generation step and clamped to 0..capacity() on
     * load.
     */
    public double stored;
    /**
     * AE generated during the last server tick.
     */
    public double rate;
    /// AE отправлено в зарядники во время последнего серверного тика.
    public double charging;
    /**
     * The setChanged override forwards slot changes to the block entity so they are saved with it.
     */
    public final SimpleContainer inventory = new SimpleContainer(6) {
        @Override
        public void setChanged() {
            super.setChanged();
            SolarEntity.this.setChanged();
        }
    };
    /**
     * The node is exposed on every side and has no idle draw. Its data is saved under AEGrid, and
     * markChanged marks this entity dirty when the node reports a change.
     */
    public final IManagedGridNode node = GridHelper.createManagedNode(this, SolarEntity::markChanged)
            .setInWorldNode(true)
            .setIdlePowerUsage(0)
            .setFlags(GridFlags.CANNOT_CARRY)
            .setExposedOnSides(EnumSet.allOf(Direction.class))
            .setTagName("AEGrid");

    public SolarEntity(BlockPos pos, BlockState state) {
        super(SolarMod.BE.get(), pos, state);
    }

    /**
     * The block must be a SolarBlock, whose tier indexes SolarPower.CAP; any other block throws
     * ClassCastException.
     */
    public double capacity() {
        return SolarPower.CAP[((SolarBlock) getBlockState().getBlock()).tier];
    }

    /**
     * Every side returns the same node, matching its exposure on all directions.
     */
    @Override
    public IGridNode getGridNode(Direction dir) {
        return node.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    public void tick() {
        if (level == null || level.isClientSide) {
            return;
        }
        // The node is created on a server tick once level and position are known; isReady stops it
        // from being created again.
        if (!node.isReady()) {
            node.create(level, worldPosition);
        }
        var spec = (SolarBlock) getBlockState().getBlock();
        // Sky access needs skylight, no ceiling and open sky above the block.
        rate = SolarPower.generation(spec.tier,
                level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling() && level.canSeeSky(worldPosition.above()),
                SolarPower.day(level),
                level.isRaining(),
                level.isThundering());
        stored = Math.min(capacity(), stored + rate);
        charging = SolarCharging.tick(this);
        var grid = node.getGrid();
        // Grid export keeps a quarter of capacity in reserve. Example: with capacity 1000, stored
        // 600 and grid output 100, requested is min(350, 100) = 100. injectPower returns the part
        // the grid could not take, say 40, so stored drops by 60 to 540.
        if (grid != null && stored > capacity() * 0.25D) {
            var requested = Math.min(stored - capacity() * 0.25D, SolarPower.GRID_OUTPUT[spec.tier]);
            var accepted = grid.getEnergyService().injectPower(requested, Actionable.MODULATE);
            stored -= requested - accepted;
        }
        // Marks the entity dirty once every 20 game ticks rather than every tick.
        if (level.getGameTime() % 20L == 0L) {
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("StoredAE", stored);
        var items = new ListTag();
        // Only non-empty slots are written, each with its slot index.
        for (var slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                continue;
            }
            var entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.put("Stack", inventory.getItem(slot).save(registries));
            items.add(entry);
        }
        tag.put("ChargingItemsV1", items);
        node.saveToNBT(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A NaN or infinite value loads as 0; any other value is clamped to 0..capacity().
        stored = Double.isFinite(tag.getDouble("StoredAE")) ? Math.max(0, Math.min(capacity(), tag.getDouble("StoredAE"))) : 0;
        // Clearing first leaves empty any slot that is missing from the tag.
        inventory.clearContent();
        if (tag.contains("ChargingItemsV1")) {
            for (var element : tag.getList("ChargingItemsV1", Tag.TAG_COMPOUND)) {
                var entry = (CompoundTag) element;
                var slot = entry.getInt("Slot");
                // Slot numbers outside 0..5 are skipped.
                if (slot >= 0 && slot < inventory.getContainerSize()) {
                    inventory.setItem(slot, ItemStack.parseOptional(registries, entry.getCompound("Stack")));
                }
            }
        } else {
            inventory.fromTag(tag.getList("ChargingItems", Tag.TAG_COMPOUND), registries);
        }
        node.loadFromNBT(tag);
    }

    /**
     * The node is destroyed on removal and on chunk unload; tick creates it again if the entity
     * ticks with the node not ready.
     */
    @Override public void setRemoved() { node.destroy(); super.setRemoved(); }
    @Override public void onChunkUnloaded() { node.destroy(); }

    private static void markChanged(SolarEntity be, IGridNode node) {
        be.setChanged();
    }
}
