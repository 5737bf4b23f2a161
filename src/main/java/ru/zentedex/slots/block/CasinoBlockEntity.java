/*
 * Binds the shared slot-machine entity logic to the casino's own registered block-entity type,
 * which CasinoBlock.newBlockEntity hands out.
 */
package ru.zentedex.slots.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import ru.zentedex.slots.WsSlots;

/**
 * Автомат казино: та же статистика, владелец, флаг казённого автомата и казна, что у слот-автомата,
 * но со своим типом блок-сущности.
 */
public class CasinoBlockEntity extends SlotMachineBlockEntity {

    public CasinoBlockEntity(BlockPos pos, BlockState state) {
        // The type is read from the registry holder when the entity is built, so registration must
        // already be done.
        super(WsSlots.CASINO_BE.get(), pos, state);
    }
}
