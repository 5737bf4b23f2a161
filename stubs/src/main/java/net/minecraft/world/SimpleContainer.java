// Stand-in for Minecraft's SimpleContainer (host, not available here): a fixed number of slots that keep their stacks.
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    @Override public int getContainerSize() { return items.size(); }
    /**
     * An out-of-range slot throws here, while Minecraft's gives an empty stack.
     */
    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * Empty here, while Minecraft's notifies the container's listeners.
     */
    @Override public void setChanged() {}

    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

    /** Fills the slots in order from a list of saved stacks. */
    public void fromTag(ListTag tag, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < tag.size() && i < items.size(); i++) items.set(i, ItemStack.parseOptional(registries, tag.getCompound(i)));
    }
}
