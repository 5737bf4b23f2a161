// Stand-in for EMI's EmiCraftingRecipe (host, not available here): a crafting-grid recipe shown with its inputs and result.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

public class EmiCraftingRecipe implements EmiRecipe {
    private static final EmiRecipeCategory CRAFTING = new EmiRecipeCategory(ResourceLocation.withDefaultNamespace("crafting"));
    private final List<EmiIngredient> input;
    private final EmiStack output;
    private final ResourceLocation id;

    /**
     * The shapeless flag is dropped here; EMI keeps it and marks shapeless recipes in their
     * display.
     */
    public EmiCraftingRecipe(List<EmiIngredient> input, EmiStack output, ResourceLocation id, boolean shapeless) {
        this.input = input;
        this.output = output;
        this.id = id;
    }

    @Override public EmiRecipeCategory getCategory() { return CRAFTING; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return input; }
    @Override public List<EmiStack> getOutputs() { return List.of(output); }
}
