// Stand-in for Minecraft's player Inventory (host, not available here): 36 slots, 4 armor slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return 41; }

    private List<ItemStack> part(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }
    public ItemStack getItem(int slot) { return part(slot).get(index(slot)); }
    public void setItem(int slot, ItemStack stack) { part(slot).set(index(slot), stack); }

    /** Merges into matching stacks, then fills empty slots; what fits is taken from the stack. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack s = items.get(i);
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                    s.grow(n);
                    stack.shrink(n);
                } else if (pass == 1 && s.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        // True only when the whole stack went in; Minecraft's add is true when any of it did, and
        // it tries the selected and offhand stacks before the others.
        return stack.isEmpty();
    }

    /** The stacks by slot, as the player is saved: 0-35 the items, 100-103 the armour, 150 the offhand. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            CompoundTag tag = (CompoundTag) getItem(i).save(player.registryAccess());
            tag.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? i + 64 : 150));
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (Tag t : list) {
            int slot = ((CompoundTag) t).getByte("Slot") & 255;
            setItem(slot < 36 ? slot : slot < 104 ? slot - 64 : 40, ItemStack.parseOptional(player.registryAccess(), (CompoundTag) t));
        }
    }

    public void setChanged() {}

    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(armor, ItemStack.EMPTY);
        Collections.fill(offhand, ItemStack.EMPTY);
    }
}
