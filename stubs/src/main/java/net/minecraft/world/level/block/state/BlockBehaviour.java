// Stand-in for Minecraft's BlockBehaviour (host, not available here): block properties and the hooks this project overrides.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.getBlock() instanceof EntityBlock && !newState.is(state.getBlock())) level.removeBlockEntity(pos);
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {}

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }

    /** The stand-in's loot tables: a block drops its own item. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Item item = state.getBlock().asItem();
        return properties.noLootTable || item == null ? List.of() : List.of(new ItemStack(item));
    }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Every block passes the event to its block entity here; in Minecraft only BaseEntityBlock
        // does, and the base returns false.
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public boolean air, replaceable, noCollision, noOcclusion, noLootTable, requiresTool;
        public ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties lightLevel(ToIntFunction<BlockState> f) { light = f; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * Only collision is cleared; Minecraft's noCollission also clears occlusion.
         */
        public Properties noCollission() { noCollision = true; return this; }
        public Properties noOcclusion() { noOcclusion = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties instabreak() { return strength(0); }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties air() { air = true; return this; }
        /**
         * Map colour and sound are dropped, unlike Minecraft, which stores them in the properties.
         */
        public Properties mapColor(net.minecraft.world.level.material.MapColor color) { return this; }
        public Properties sound(net.minecraft.world.level.block.SoundType sound) { return this; }
    }
}
