/*
 * Runs a tiered block whose SolarEntity keeps its stored energy, a charging inventory and a node.
 * Only the server ticks the entity. Placing the block copies stored energy out of the item stack
 * via ChargeRecipe.panelEnergy, and breaking it writes that energy back into the single dropped
 * item, so the charge travels with the item. A right-click with an empty hand or an EnergyItem
 * first records a charging link through SolarCharging.begin, then opens the PanelMenu. Removing
 * the block spills its inventory and destroys its node.
 */
package ru.zentedex.solar;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SolarBlock extends Block implements EntityBlock {
    /**
     * SolarCharging.tick reads this as an index into SolarPower.TRANSFER, so it must stay within
     * that array's range.
     */
    public final int tier;

    public SolarBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarEntity(pos, state);
    }

    /**
     * A full cube for every state, so the outline never depends on the block state.
     */
    @Override public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only on the server and only for the mod's registered entity type. Every
        // other case gets null, so client copies never run tick().
        return !level.isClientSide && type == SolarMod.BE.get()
                ? (world, pos, blockState, entity) -> ((SolarEntity) entity).tick()
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Guards against a missing or foreign block entity at this position, in which case nothing
        // is restored.
        if (level.getBlockEntity(pos) instanceof SolarEntity entity) {
            // Restores the charge held by the item, the counterpart of getDrops writing
            // entity.stored back into the stack.
            entity.stored = ChargeRecipe.panelEnergy(stack);
            // Only a Player becomes the node's owner; other placers leave it unset.
            if (placer instanceof Player player) entity.node.setOwningPlayer(player);
            // Marks the entity dirty so the restored energy and owner are saved with the chunk.
            entity.setChanged();
        }
    }

    public static void open(ServerPlayer player, SolarEntity entity) {
        // The link is stored before the menu opens, keyed by player, and replaces any earlier link
        // for that player.
        SolarCharging.begin(player, entity);
        // The block position goes into the menu-opening data buffer alongside the menu.
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, actor) -> new PanelMenu(id, inventory, entity),
                        Component.literal("Солнечная станция")),
                buffer -> buffer.writeBlockPos(entity.getBlockPos()));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Using an EnergyItem on the block opens the panel instead of the item's own action. Any
        // other item passes on to useWithoutItem.
        if (stack.getItem() instanceof EnergyItem) {
            if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof SolarEntity entity) {
                open(server, entity);
            }
            // sidedSuccess reports SUCCESS on the client and CONSUME on the server, even when no
            // panel could be opened.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof SolarEntity entity) {
            open(server, entity);
        }
        // Reports success on both sides whether or not a SolarEntity was found.
        return InteractionResult.SUCCESS;
    }

    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The drop is built directly rather than from a loot table, so it is always exactly one
        // panel item.
        ItemStack stack = new ItemStack(asItem());
        // Energy is written only when the loot context carries the block entity; otherwise the
        // item drops empty.
        if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof SolarEntity entity) {
            ChargeRecipe.panelEnergy(stack, entity.stored);
        }
        return List.of(stack);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // A plain state change within this block keeps the inventory and node. Only swapping to a
        // different block triggers the cleanup.
        if (state.getBlock() != replacement.getBlock() && level.getBlockEntity(pos) instanceof SolarEntity entity) {
            Containers.dropContents(level, pos, entity.inventory);
            entity.node.destroy();
        }
        // super runs last because it removes the block entity that the cleanup above still reads.
        super.onRemove(state, level, pos, replacement, moving);
    }
}
