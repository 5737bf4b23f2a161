// Stand-in for Curios' ICurioStacksHandler (mod, not available here): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ICurioStacksHandler {
    /** Host side: the stacks, one per slot. */
    public final List<ItemStack> stacks;

    public ICurioStacksHandler(int size) { stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    public int getSlots() { return stacks.size(); }
}
