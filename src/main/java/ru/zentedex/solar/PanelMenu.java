/*
 * Container menu for a solar panel block, with six panel slots, the player's inventory and hotbar,
 * and ten synced integer data values. On the server the data is read live from the SolarEntity and
 * split into 16-bit halves. On the client a plain SimpleContainerData receives the synced values,
 * and the accessor methods rejoin them. Both public constructors go through the private one, so
 * the slot order, which quickMoveStack relies on, is the same on both sides.
 */
package ru.zentedex.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class PanelMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    private final Container inventory;
    private final ContainerData data;

    /**
     * Client-side constructor: only the block position comes from the buffer, and the six-slot
     * container and ten data values start empty until menu sync fills them.
     */
    public PanelMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        this(id, inventory, extra.readBlockPos(), new SimpleContainer(6), new SimpleContainerData(10));
    }

    public PanelMenu(int id, Inventory inventory, SolarEntity entity) {
        // Server-side constructor: the anonymous data reads the entity on every get, and set is a
        // no-op, so the entity is never changed through it.
        this(id, inventory, entity.getBlockPos(), entity.inventory, new ContainerData() {
            public int getCount() {
                return 10;
            }

            // Data slots are synced as 16-bit values, so larger numbers are split into low and high halves
            @Override
            public int get(int index) {
                return switch (index) {
                    // For example, with stored = 70000, index 0 gives 4464 and index 1 gives 1,
                    // and stored() rebuilds 4464 | 1 << 16 = 70000.
                    case 0 -> (int) entity.stored & 0xFFFF;
                    case 1 -> (int) entity.stored >>> 16;
                    case 2 -> (int) entity.capacity() & 0xFFFF;
                    case 3 -> (int) entity.capacity() >>> 16;
                    case 4 -> (int) entity.rate & 0xFFFF;
                    case 5 -> ((SolarBlock) entity.getBlockState().getBlock()).tier;
                    case 6 -> entity.node.getGrid() != null ? 1 : 0;
                    case 7 -> (int) entity.charging & 0xFFFF;
                    case 8 -> (int) entity.rate >>> 16;
                    case 9 -> (int) entity.charging >>> 16;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }
        });
    }

    private PanelMenu(int id, Inventory inventory, BlockPos pos, Container container, ContainerData data) {
        super(SolarMod.MENU.get(), id);
        this.pos = pos;
        this.inventory = container;
        this.data = data;
        // Panel slots form a 3x2 grid with slot i at column i % 3 and row i / 3, so slot 4 sits at
        // (136, 53). Each slot takes only EnergyItem stacks, one item at a time.
        for (int i = 0; i < 6; i++)
            addSlot(
                    new Slot(container, i, 118 + i % 3 * 18, 35 + i / 3 * 18) {
                        public boolean mayPlace(ItemStack stack) {
                            return stack.getItem() instanceof EnergyItem;
                        }

                        public int getMaxStackSize() {
                            return 1;
                        }
                    }
            );
        // Menu slots 6–32 map to inventory indices 9–35 (the main rows), and slots 33–41 map to
        // indices 0–8 (the hotbar), making 42 slots in all.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 26 + column * 18, 140 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 26 + column * 18, 198));
        addDataSlots(data);
    }

    public int stored() {
        return data.get(0) & 0xFFFF | (data.get(1) & 0xFFFF) << 16;
    }

    public int capacity() {
        return data.get(2) & 0xFFFF | (data.get(3) & 0xFFFF) << 16;
    }

    public int rate() {
        return data.get(4) & 0xFFFF | (data.get(8) & 0xFFFF) << 16;
    }

    public int tier() {
        // Clamped so callers always get 0, 1 or 2, whatever value was synced.
        return Math.max(0, Math.min(2, data.get(5)));
    }

    public boolean grid() {
        return data.get(6) != 0;
    }

    public int charging() {
        return data.get(7) & 0xFFFF | (data.get(9) & 0xFFFF) << 16;
    }

    public boolean stillValid(Player player) {
        // Valid only while a SolarEntity that has not been removed is at pos and the player is
        // within 8 blocks of its center (64 is the squared distance).
        return player.level().getBlockEntity(pos) instanceof SolarEntity && !player.level().getBlockEntity(pos).isRemoved() && player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // From a panel slot the stack goes to the 36 player slots, filling from the hotbar end
        // first. From the player side, only EnergyItem stacks may go into the six panel slots.
        if (index < 6) {
            if (!moveItemStackTo(stack, 6, 42, true)) return ItemStack.EMPTY;
        } else if (!(stack.getItem() instanceof EnergyItem) || !moveItemStackTo(stack, 0, 6, false))
            return ItemStack.EMPTY;
        // A slot emptied by the move is cleared through setByPlayer, otherwise it is only marked
        // changed, and the copy taken before the move is returned.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }
}
