// Stand-in for EMI's BasicEmiRecipe (host, not available here): a recipe whose subclass fills its lists.
package dev.emi.emi.api.recipe;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

public abstract class BasicEmiRecipe implements EmiRecipe {
    protected final EmiRecipeCategory category;
    protected final ResourceLocation id;
    protected final List<EmiIngredient> inputs = new ArrayList<>(), catalysts = new ArrayList<>();
    protected final List<EmiStack> outputs = new ArrayList<>();

    public BasicEmiRecipe(EmiRecipeCategory category, ResourceLocation id) {
        this.category = category;
        this.id = id;
    }

    @Override public EmiRecipeCategory getCategory() { return category; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return inputs; }
    @Override public List<EmiIngredient> getCatalysts() { return catalysts; }
    @Override public List<EmiStack> getOutputs() { return outputs; }
}
