/*
 * A container menu for a slot machine or casino block at pos, with one deposit slot plus the
 * player's 36 inventory slots, laid out for the narrower machine screen or the wider casino
 * screen. Every change to the deposit slot runs SlotService.deposit on the server through the
 * container's setChanged hook. Closing the menu returns what is left in the deposit slot to the
 * player and turns off the block's LIT property. All slots can be hidden at once through the
 * static slotsVisible flag.
 */
package ru.zentedex.slots.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.game.SlotService;

/**
 * Игровой экран: слот пополнения слева от инвентаря игрока.
 * Автомат: 256×252. Казино: 320×252, слоты со сдвигом +32 вправо.
 */
public class SlotMenu extends AbstractContainerMenu {

    public static final int WIDTH = 256;
    public static final int HEIGHT = 252;
    public static final int CASINO_WIDTH = 320;
    public static final int CASINO_HEIGHT = HEIGHT;
    /**
     * 32 equals (320 − 256) / 2, which centres the same slot layout in the wider casino screen.
     */
    public static final int CASINO_SHIFT = 32; // сдвиг слотов вправо в казино
    public static final int DEPOSIT_X = 18;
    public static final int DEPOSIT_Y = 196;

    // видимость слотов меню
    public static boolean slotsVisible = true;

    public final BlockPos pos;
    public final boolean casino;
    private final Player player;

    /**
     * A single-slot container whose setChanged override sends every change to the menu's
     * slotsChanged, so a deposit is handled as soon as the slot changes.
     */
    private final SimpleContainer deposit = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            SlotMenu.this.slotsChanged(this);
        }
    };

    // скрываемые слоты: неактивны, пока slotsVisible == false
    private static final class HidableSlot extends Slot {
        HidableSlot(net.minecraft.world.Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean isActive() {
            // The flag is static, so hiding applies to every open SlotMenu at once, not to one
            // menu.
            return slotsVisible;
        }
    }

    // Инвентарь: ряды с y=170, хотбар на 228.
    public static final int INV_Y = 170;
    public static final int INV_X = 48;

    public SlotMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // On the client, the block position is the only thing read from the opening buffer.
        this(id, inventory, buf.readBlockPos());
    }

    public SlotMenu(int id, Inventory inventory, BlockPos pos) {
        super(WsSlots.SLOT_MENU.get(), id);
        this.pos = pos;
        this.player = inventory.player;
        // Casino mode is fixed once, from the block at pos when the menu opens, and it decides the
        // horizontal shift.
        this.casino = player.level().getBlockState(pos).is(WsSlots.CASINO.get());
        int shift = casino ? CASINO_SHIFT : 0;

        // слот пополнения
        addSlot(new HidableSlot(deposit, 0, DEPOSIT_X + shift, DEPOSIT_Y));
        // инвентарь игрока (ряды 9-35), потом хотбар (0-8)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu indices 1 to 27 map to inventory indices 9 to 35, and 28 to 36 map to the
                // hotbar; quickMoveStack relies on the deposit slot being index 0.
                addSlot(new HidableSlot(inventory, col + row * 9 + 9,
                        INV_X + shift + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // INV_Y + 58 gives 228, which is three rows of 18 plus a 4-pixel gap before the
            // hotbar.
            addSlot(new HidableSlot(inventory, col, INV_X + shift + col * 18, INV_Y + 58));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only the server instance deposits, because SlotService.deposit takes a ServerPlayer.
        if (container == deposit && player instanceof ServerPlayer serverPlayer) {
            SlotService.deposit(serverPlayer, deposit);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Shift-clicking the deposit slot moves the items into the inventory, filling from the end
        // so the hotbar comes first; any other slot moves only into the deposit slot, and
        // returning EMPTY on failure stops the vanilla shift-click loop.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared through setByPlayer; otherwise setChanged fires, which for
        // the deposit slot triggers the deposit hook.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        BlockState state = player.level().getBlockState(pos);
        // The player must be within 8 blocks (64 is 8 squared) of the block centre, and the block
        // must still be a machine or a casino.
        return (state.is(WsSlots.SLOT_MACHINE.get()) || state.is(WsSlots.CASINO.get()))
                && player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // clearContainer hands leftover deposit items back to the player so they are not lost when
        // the menu closes.
        clearContainer(player, deposit);
        // погасить автомат после закрытия меню
        var state = player.level().getBlockState(pos);
        // Runs only on the server, and only if the block has a LIT property that is currently
        // true.
        if (!player.level().isClientSide && state.hasProperty(SlotMachineBlock.LIT)
                && state.getValue(SlotMachineBlock.LIT)) {
            player.level().setBlock(pos, state.setValue(SlotMachineBlock.LIT, false), Block.UPDATE_ALL);
        }
    }
}
