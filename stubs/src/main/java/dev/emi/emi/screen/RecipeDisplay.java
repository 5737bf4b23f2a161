// Stand-in for EMI's RecipeDisplay (host, not available here): one recipe on EMI's recipe screen and its widget group.
package dev.emi.emi.screen;

import dev.emi.emi.api.recipe.EmiRecipe;

public class RecipeDisplay {
    public final EmiRecipe recipe;

    public RecipeDisplay(EmiRecipe recipe) { this.recipe = recipe; }

    public WidgetGroup getWidgets(int x, int y, int width, int height) { return new WidgetGroup(width); }
}
