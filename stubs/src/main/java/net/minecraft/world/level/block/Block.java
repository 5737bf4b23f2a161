// Stand-in for Minecraft's Block (host, not available here): only what this project calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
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
        stateDefinition.first = defaultState;
    }

    /**
     * The factory is ignored and the codec carries no fields, unlike Minecraft's simpleCodec,
     * which builds the block from decoded properties.
     */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return new MapCodec<>() {}; }

    protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    /** Drops the block's loot around its position, after BlockDropsEvent; on a server only. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return;
        List<ItemEntity> drops = new ArrayList<>();
        // Loot here gets only the block entity, not the tool, breaker or position, and each drop
        // sits at the exact block centre, where Minecraft's popResource adds a random offset.
        for (ItemStack stack : state.getDrops(new LootParams.Builder().withOptionalParameter(LootContextParams.BLOCK_ENTITY, be))) {
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            drops.getLast().setDefaultPickUpDelay();
        }
        if (!NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, drops, breaker, tool)).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    /**
     * A block without a BlockItem gives null in this stub, unlike Minecraft, which gives the air
     * item.
     */
    @Override public Item asItem() { return BlockItem.BY_BLOCK.getOrDefault(this, null); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
