// Stand-in for EMI's EmiRecipe (host, not available here): a recipe as EMI shows it.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    default List<EmiIngredient> getCatalysts() { return List.of(); }

    List<EmiStack> getOutputs();

    default RecipeHolder<?> getBackingRecipe() { return null; }
}
