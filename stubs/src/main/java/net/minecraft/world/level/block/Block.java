// Stand-in for Minecraft's Block (host, not available here): only what this project calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>();
        createBlockStateDefinition(b);
        stateDefinition = b.create();
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateDefinition.getProperties()) values.put(p, p.getPossibleValues().get(0));
        defaultState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    @Override public Item asItem() { return BlockItem.BY_BLOCK.getOrDefault(this, null); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
