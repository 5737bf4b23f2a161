// Stand-in for Minecraft's CraftingInput (host, not available here): the stacks of a crafting grid.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    private final List<ItemStack> items;

    /**
     * Width and height go unkept here; the game's CraftingInput stores them.
     */
    private CraftingInput(List<ItemStack> items) { this.items = items; }

    /** The grid's stacks, row by row. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) { return new CraftingInput(items); }

    @Override public ItemStack getItem(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    public int ingredientCount() { return (int) items.stream().filter(s -> !s.isEmpty()).count(); }
}
