/*
 * A slot-machine variant with its own codec and its own block-entity type. A free right-click sets
 * LIT, opens a SlotMenu bound to this position and sends the player the current game state.
 * Placement by a non-operator server player records that player as owner on the block entity.
 * Operators, client-side calls and non-player placers leave the casino without an owner.
 * Everything not overridden here comes from SlotMachineBlock.
 */
package ru.zentedex.slots.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;

/**
 * Блок казино. Правый клик открывает меню казино и зажигает автомат; снятие блока возвращает
 * казну владельцу, как у слот-автомата.
 */
public class CasinoBlock extends SlotMachineBlock {
    /**
     * simpleCodec rebuilds the block from its properties through the one-argument constructor
     * below.
     */
    public static final MapCodec<CasinoBlock> CODEC = simpleCodec(CasinoBlock::new);

    public CasinoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returning CasinoBlockEntity is what lets the instanceof check in setPlacedBy find
        // somewhere to store the owner.
        return new CasinoBlockEntity(pos, state);
    }

    /** Игрок без прав оператора, поставивший казино, становится его владельцем. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        // Unlike the slot machine, the casino stays as placed: there is nothing to convert.
        if (!level.isClientSide && placer instanceof ServerPlayer sp && !sp.hasPermissions(Commands.LEVEL_GAMEMASTERS)
                && level.getBlockEntity(pos) instanceof CasinoBlockEntity be)
            be.setOwner(sp.getUUID(), sp.getGameProfile().getName());
    }

    /** Lights the casino and opens its menu. */
    @Override
    protected InteractionResult useFree(BlockState state, Level level, BlockPos pos, ServerPlayer sp) {
        // SlotMenu.removed puts LIT out again when the menu closes.
        level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
        // The server-side SlotMenu gets pos directly. The buffer writer sends the same position as
        // extra menu data, so the other side can build its menu for the same casino.
        sp.openMenu(new SimpleMenuProvider((id, inventory, p) -> new SlotMenu(id, inventory, pos),
                Component.translatable("block.wsslots.casino")), buf -> buf.writeBlockPos(pos));
        // casinoState and arcade go out only while the casino menu is open, so the state follows it.
        SlotService.sendState(sp, null);
        // CONSUME reports the click as handled, so no further interaction is tried for it.
        return InteractionResult.CONSUME;
    }
}
