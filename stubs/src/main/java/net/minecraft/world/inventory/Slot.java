// Stand-in for Minecraft's menu Slot (host, not available here): one container slot shown at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x, y;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    public void setChanged() { container.setChanged(); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public void onTake(Player player, ItemStack stack) { setChanged(); }
    /**
     * Only the stack's own limit applies here; Minecraft's Slot also caps it at the container's
     * maximum stack size.
     */
    public int getMaxStackSize(ItemStack stack) { return stack.getMaxStackSize(); }
    public boolean isActive() { return true; }
}
