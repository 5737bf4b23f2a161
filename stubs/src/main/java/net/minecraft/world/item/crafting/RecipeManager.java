// Stand-in for Minecraft's RecipeManager (host, not available here): the game's recipes and those the mods' data files
// (data/<namespace>/recipe/<name>.json) describe, each read through the serializer its "type" names.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        // The only built-in recipe is cobblestone smelted to stone; the game loads all of its own
        // recipes from data.
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("stone"), new SmeltingRecipe(Ingredient.of(Items.COBBLESTONE), new ItemStack(Items.STONE))));
        try {
            Path data = Path.of(RecipeManager.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).resolve("../../data").normalize();
            if (!Files.isDirectory(data)) return;
            try (Stream<Path> files = Files.walk(data)) {
                // Only files directly inside a folder named recipe are read, keyed by file name;
                // the game also reads subfolders and keeps them in the id.
                for (Path file : files.filter(p -> p.getParent().getFileName().toString().equals("recipe") && p.toString().endsWith(".json")).sorted().toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    RecipeSerializer<?> serializer = BuiltInRegistries.registry(Registries.RECIPE_SERIALIZER).get(ResourceLocation.parse(json.get("type").getAsString()));
                    String name = file.getFileName().toString();
                    if (serializer != null) recipes.add(new RecipeHolder<Recipe<?>>(ResourceLocation.fromNamespaceAndPath(
                            data.relativize(file).getName(0).toString(), name.substring(0, name.length() - 5)), serializer.fromJson(json)));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Can't read the recipes", e);
        }
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.stream().filter(h -> h.value().getType() == type && ((T) h.value()).matches(input, level)).map(h -> (RecipeHolder<T>) h).findFirst();
    }
}
