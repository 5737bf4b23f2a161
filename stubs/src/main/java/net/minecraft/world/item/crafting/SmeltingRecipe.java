// Stand-in for Minecraft's SmeltingRecipe (host, not available here): a furnace recipe, one ingredient to a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;

    /**
     * Takes no group, category, experience or cooking time, which the host's furnace recipe also
     * carries.
     */
    public SmeltingRecipe(Ingredient ingredient, ItemStack result) {
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override public boolean matches(SingleRecipeInput input, Level level) { return ingredient.test(input.item()); }
    @Override public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int width, int height) { return true; }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }
    @Override public RecipeType<?> getType() { return RecipeType.SMELTING; }
}
