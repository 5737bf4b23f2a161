// Stand-in for Minecraft's AbstractContainerMenu (host, not available here): the slots of an open menu and the moves between them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    /** The stack the player holds on the cursor; the stand-in's clicks never pick one up. */
    public ItemStack getCarried() { return ItemStack.EMPTY; }
    public Slot getSlot(int index) { return slots.get(index); }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Host side: the data values the client's copy of this menu is kept in step with. */
    public final List<ContainerData> dataSlots = new ArrayList<>();

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) {}

    public void removed(Player player) {}

    /** Gives the container's stacks back to the player, dropping what does not fit. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            // The inventory is tried even for a dead player; Minecraft drops everything when the
            // player is dead or disconnected.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    /** Merges the stack into slots [from, to), then fills empty ones; true when anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < to - from && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? to - 1 - k : from + k);
                ItemStack in = slot.getItem();
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(in) - in.getCount());
                    if (n <= 0) continue;
                    in.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && in.isEmpty() && slot.mayPlace(stack)) {
                    // Here the split goes on into further empty slots until the stack is gone;
                    // Minecraft places into the first empty slot that accepts it and stops.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
