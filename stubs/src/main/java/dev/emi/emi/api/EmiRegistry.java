// Stand-in for EMI's EmiRegistry (host, not available here): where plugins add their recipes.
package dev.emi.emi.api;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiStack;

public interface EmiRegistry {
    /** Host side: the recipes the plugins added, as EMI lists them. */
    List<EmiRecipe> RECIPES = new ArrayList<>();

    /** Host side: the stacks the plugins hid from EMI's index. */
    List<EmiStack> REMOVED = new ArrayList<>();

    default void addRecipe(EmiRecipe recipe) { RECIPES.add(recipe); }
    default void removeEmiStacks(EmiStack stack) { REMOVED.add(stack); }
}
