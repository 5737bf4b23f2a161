// Stand-in for Minecraft's CraftingInput (host, not available here): the stacks of a crafting grid.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    private final int width, height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) { return new CraftingInput(width, height, items); }

    @Override public ItemStack getItem(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    public int width() { return width; }
    public int height() { return height; }
    public int ingredientCount() { return (int) items.stream().filter(s -> !s.isEmpty()).count(); }
}
