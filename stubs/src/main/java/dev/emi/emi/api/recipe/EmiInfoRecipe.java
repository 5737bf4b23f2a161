// Stand-in for EMI's EmiInfoRecipe (host, not available here): a page of text about some stacks.
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiInfoRecipe implements EmiRecipe {
    private static final EmiRecipeCategory INFO = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "info"));
    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    private final ResourceLocation id;

    public EmiInfoRecipe(List<EmiIngredient> stacks, List<Component> text, ResourceLocation id) {
        this.stacks = stacks;
        this.text = text;
        this.id = id;
    }

    @Override public EmiRecipeCategory getCategory() { return INFO; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return stacks; }
    @Override public List<EmiStack> getOutputs() { return List.of(); }
    /** Host side: the page's text, as EMI shows it. */
    public List<Component> getText() { return text; }
}
