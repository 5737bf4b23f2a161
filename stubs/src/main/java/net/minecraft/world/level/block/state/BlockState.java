// Stand-in for Minecraft's BlockState (host, not available here): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.properties().air; }
    public boolean canBeReplaced() { return block.properties().replaceable || isAir(); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return new BlockState(block, m);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { block.onPlace(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { block.onRemove(this, level, pos, newState, moving); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) { block.neighborChanged(this, level, pos, neighbor, from, moving); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return block.triggerEvent(this, level, pos, id, param); }

    public int getLightEmission() { return block.properties().light.applyAsInt(this); }
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
