// Stand-in for Minecraft's CraftingRecipe (host, not available here): a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
