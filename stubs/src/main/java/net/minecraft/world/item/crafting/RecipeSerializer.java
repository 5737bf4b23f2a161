// Stand-in for Minecraft's RecipeSerializer (host, not available here): reads a recipe of its type from its data file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Only ingredient.item and result.id are read; the game also reads tags, cooking time and
     * experience.
     */
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = json -> new SmeltingRecipe(
            Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.getAsJsonObject("ingredient").get("item").getAsString()))),
            new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.getAsJsonObject("result").get("id").getAsString()))));

    /** Host side: the recipe read from its JSON, as the serializer's codec reads it. */
    T fromJson(JsonObject json);
}
