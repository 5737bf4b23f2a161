// Stand-in for Minecraft's BlockState (host, not available here): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootParams;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(net.minecraft.tags.TagKey<Block> tag) { return net.minecraft.core.registries.BuiltInRegistries.BLOCK.isTagged(tag, block); }
    public boolean isAir() { return block.properties().air; }
    public boolean canBeReplaced() { return block.properties().replaceable || isAir(); }
    /** The stand-in's blocks with collision are full cubes. */
    public boolean isFaceSturdy(LevelAccessor level, BlockPos pos, Direction face) { return !block.properties().noCollision; }
    public VoxelShape getCollisionShape(LevelAccessor level, BlockPos pos) { return block.properties().noCollision ? Shapes.empty() : block.getShape(this, level, pos, CollisionContext.empty()); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        // Only the property's presence is checked; Minecraft also rejects a value the property
        // does not allow.
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        // Every call builds a new state, so states must be compared with equals; Minecraft shares
        // one instance per value set and returns the same state when the value is unchanged.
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

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return block.properties().requiresTool; }
    public List<ItemStack> getDrops(LootParams.Builder params) { return block.getDrops(this, params); }

    /** NeoForge: the state a tool action turns this one into, or null; only a stack that can perform the action changes it. */
    public BlockState getToolModifiedState(UseOnContext context, ItemAbility ability, boolean simulate) {
        ItemStack held = context.getItemInHand();
        if (held.isEmpty() || !held.getItem().canPerformAction(held, ability)) return null;
        return (ability == ItemAbilities.HOE_TILL ? HoeItem.TILLABLES : ability == ItemAbilities.SHOVEL_FLATTEN ? ShovelItem.FLATTENABLES : Map.<Block, BlockState>of()).get(block);
    }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public FluidState getFluidState() { return new FluidState(!is(Blocks.WATER) && !is(Blocks.LAVA)); }
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    /**
     * Values print as a map in braces, where Minecraft lists them in square brackets.
     */
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
