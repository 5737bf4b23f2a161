/*
 * Turns a placed or right-clicked slot machine into the casino block and carries its owner across.
 * Placement and server-side use both end in convert, which reads the old block entity's owner,
 * swaps the block while keeping its facing, and writes the owner into the new casino entity.
 * Removal pays any remaining bank back to the owner through CasinoData. Right-clicks are gated by
 * SlotService: access is checked first, then whether someone already plays here.
 */
package ru.zentedex.slots.block;

import com.mojang.serialization.MapCodec;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.game.CasinoData;
import ru.zentedex.slots.game.SlotService;

/**
 * Слот-автомат в мире. При установке или правом клике превращается в
 * блок казино, сохраняя владельца.
 */
public class SlotMachineBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<SlotMachineBlock> CODEC = simpleCodec(SlotMachineBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public SlotMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Blocks start facing north and unlit; placement overrides only the facing.
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal look direction, so the front faces the player
        // who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SlotMachineBlockEntity(pos, state);
    }

    /** После установки на сервере сразу превращается в блок казино. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Conversion runs only on the server; a non-player placer passes null, so the casino gets
        // no owner unless the old entity already had one.
        if (!level.isClientSide)
            convert(level, pos, state, placer instanceof ServerPlayer sp ? sp : null);
    }

    /**
     * Автомат убран из мира (заменён другим блоком) — казна возвращается
     * владельцу через CasinoData.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // The same-block check skips state-only changes such as toggling LIT. Because convert
        // swaps this block for the casino block, that swap also passes and refunds a positive bank
        // to the owner.
        if (!state.is(replacement.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof SlotMachineBlockEntity machine
                && machine.owner() != null && machine.bank() > 0) {
            CasinoData.get(server.getServer())
                .addRefund(machine.owner(), machine.bank());
        }
        // The block entity is read before this call, which can remove it when the block changes.
        super.onRemove(state, level, pos, replacement, moving);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Forwards block events to the entity, so EVENT_BIG_WIN reaches
        // SlotMachineBlockEntity.triggerEvent.
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client reports success at once; access checks and conversion happen only on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            if (!SlotService.mayUse(sp, pos))
                return InteractionResult.FAIL; // нет доступа к автомату
            // за автоматом уже кто-то играет
            if (SlotService.userAt(sp.serverLevel(), pos) != null)
                return InteractionResult.CONSUME;
            return useFree(state, level, pos, sp);
        }
        return InteractionResult.PASS;
    }

    /** The player may use the machine and nobody plays at it: it turns into the casino. */
    protected InteractionResult useFree(BlockState state, Level level, BlockPos pos, ServerPlayer sp) {
        convert(level, pos, state, sp);
        sp.displayClientMessage(Component.translatable("message.wsslots.converted"), true);
        return InteractionResult.CONSUME;
    }

    /** Заменяет автомат блоком казино: владелец переносится; если его не было,
     *  владельцем становится игрок без прав оператора. */
    static void convert(Level level, BlockPos pos, BlockState state, ServerPlayer player) {
        // Owner data is captured before setBlock, because the old block entity no longer exists
        // after the swap.
        UUID owner = null;
        String ownerName = "";
        if (level.getBlockEntity(pos) instanceof SlotMachineBlockEntity old && old.owner() != null) {
            owner = old.owner();
            ownerName = old.ownerName();
        }
        level.setBlock(pos, WsSlots.CASINO.get().defaultBlockState()
            .setValue(FACING, state.getValue(FACING)), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof CasinoBlockEntity casino) {
            // An existing owner always wins; otherwise only a player without gamemaster permission
            // becomes owner, so an operator's click leaves the casino ownerless.
            if (owner != null) casino.setOwner(owner, ownerName);
            else if (player != null && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS))
                casino.setOwner(player.getUUID(), player.getGameProfile().getName()); // владелец — сам
        }
    }
}
