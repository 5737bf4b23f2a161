// Stand-in for Minecraft's SimpleCraftingRecipeSerializer (host, not available here): a custom recipe read from its category alone.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.google.gson.JsonObject;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> factory;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) { this.factory = factory; }

    @Override
    public T fromJson(JsonObject json) {
        // Any category but misc throws here, though the game also accepts building, redstone and
        // equipment.
        return factory.create(CraftingBookCategory.valueOf(json.has("category") ? json.get("category").getAsString().toUpperCase(Locale.ROOT) : "MISC"));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
