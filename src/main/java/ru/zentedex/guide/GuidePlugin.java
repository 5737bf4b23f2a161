/*
 * Adds a "?" marker to EMI recipe views, with a tooltip that explains in Russian how to make the
 * recipe. The tooltip is built from EMI's recipe data (category, inputs, catalysts, outputs) and
 * from optional extra rows in a bundled JSON file, such as a processing sequence or a heat
 * requirement. The plugin's register hook adds nothing; all of the work goes through the static
 * decorate method.
 */
package ru.zentedex.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

@EmiEntrypoint
public final class GuidePlugin implements EmiPlugin {
    /**
     * Loaded once when the class initialises. A missing resource, unreadable JSON or a top-level
     * value that is not an object all give an empty object, so every later lookup simply misses.
     */
    private static final JsonObject DATA = load();
    private static JsonObject load() {
        try (var s = GuidePlugin.class.getResourceAsStream("/create-recipes.json")) { return JsonParser.parseReader(new InputStreamReader(s, StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (Exception e) { return new JsonObject(); }
    }
    @Override public void register(EmiRegistry registry) { }

    public static void decorate(EmiRecipe recipe, WidgetHolder holder) {
        if (recipe == null) return;
        String category = recipe.getCategory().getId().toString();
        // Plain crafting grids and info pages get no marker.
        if (category.equals("minecraft:crafting") || category.endsWith(":crafting") || category.equals("emi:info")) return;
        boolean compact = category.equals("twilightforest:uncrafting");
        // The marker sits 8 pixels from the right edge and is clamped at 0. For example, a width
        // of 100 puts it at x=92, and a width of 5 at x=0. The uncrafting view also caps x at 45
        // and moves it down to y=2.
        int x = compact ? Math.max(0, Math.min(45, holder.getWidth() - 8)) : Math.max(0, holder.getWidth() - 8), y = compact ? 2 : 0;
        holder.addText(Component.literal("?"), x, y, 0xFFFF4090, false);
        try {
            // The hover area is 8×9 at the marker's position. Any exception while building the
            // text, such as a JSON row without "type", falls back to a single generic line.
            holder.addTooltipText(text(recipe), x, y, 8, 9);
        } catch (Exception ignored) {
            holder.addTooltipText(List.of(Component.literal("Описание недоступно для этого рецепта; используйте его схему.")), x, y, 8, 9);
        }
    }

    private static String name(EmiIngredient ing) {
        List<EmiStack> stacks = ing.getEmiStacks();
        if (stacks.isEmpty()) return "пусто";
        String text = stacks.getFirst().getName().getString();
        if (stacks.size() > 1) text += " (или другой допустимый вариант — см. слот)";
        // The amount gets a millibucket suffix only when the first stack's key is a Fluid.
        text += " ×" + ing.getAmount() + (stacks.getFirst().getKey() instanceof Fluid ? " мБ" : "");
        // A chance of 0.25 rounds to 25%; a chance of 1 or more adds no text.
        if (ing.getChance() < 1) text += "; шанс " + Math.round(ing.getChance() * 100) + "%";
        return text;
    }

    // Wraps text into tooltip lines of at most 55 characters, breaking at spaces where possible.
    private static void line(List<Component> lines, String value) {
        while (value.length() > 55) {
            // The search starts at index 55 and runs backwards, so a space there still gives a
            // 55-character line. If there is no usable space, or the only one is at index 0, the
            // text is cut hard at 55, which also stops empty lines and an endless loop.
            int split = value.lastIndexOf(' ', 55); if (split < 1) split = 55;
            lines.add(Component.literal(value.substring(0, split))); value = value.substring(split).stripLeading();
        }
        lines.add(Component.literal(value));
    }

    static List<Component> text(EmiRecipe recipe) {
        List<Component> out = new ArrayList<>();
        String category = recipe.getCategory().getId().toString();
        if (category.equals("twilightforest:uncrafting")) {
            line(out, "Разборка готового предмета — не изготовление.");
            line(out, "Эта вкладка показывает возврат деталей из готовой вещи. Для изготовления выберите другую вкладку EMI: верстак, пилу, пресс или смешивание.");
            line(out, "Число у стрелки — стоимость разборки в уровнях опыта. Не путайте её с материалами для крафта.");
            return out;
        }
        line(out, "Как изготовить: " + recipe.getCategory().getName().getString());
        String step = GuideSteps.forCategory(category);
        if (step != null) line(out, step);
        else line(out, "Откройте показанный способ «" + recipe.getCategory().getName().getString() + "». Условия и размещение показаны на схеме рецепта.");
        line(out, "Ингредиенты на один запуск:");
        if (recipe.getInputs().isEmpty()) line(out, "Предметные ингредиенты не указаны этим рецептом.");
        for (EmiIngredient ing : recipe.getInputs()) if (!ing.isEmpty()) line(out, "• " + name(ing));
        if (!recipe.getCatalysts().isEmpty()) {
            line(out, "Инструменты / катализаторы (расход см. на схеме):");
            for (EmiIngredient ing : recipe.getCatalysts()) if (!ing.isEmpty()) line(out, "• " + name(ing));
        }
        // The backing recipe's id is tried first, then the EMI recipe id.
        JsonObject row = null; if (recipe.getBackingRecipe() != null) row = DATA.has(recipe.getBackingRecipe().id().toString()) ? DATA.getAsJsonObject(recipe.getBackingRecipe().id().toString()) : null;
        if (row == null && recipe.getId() != null && DATA.has(recipe.getId().toString())) row = DATA.getAsJsonObject(recipe.getId().toString());
        if (row != null) {
            if (row.has("sequence")) {
                line(out, "Порядок обработки заготовки:");
                int n = 1;
                for (JsonElement e : row.getAsJsonArray("sequence")) {
                    // Uses the step text for the sequence entry's type when there is one;
                    // otherwise it shows the raw type string.
                    var o = e.getAsJsonObject(); String t = o.get("type").getAsString(); String desc = GuideSteps.forCategory(t); if (desc == null) desc = t;
                    // Only the second ingredient of a step is named; the first is skipped.
                    if (o.has("ingredients") && o.getAsJsonArray("ingredients").size() > 1) desc += " Добавьте: " + ingredient(o.getAsJsonArray("ingredients").get(1)) + ".";
                    line(out, (n++) + ". " + desc);
                }
                // With no "loops" field the count defaults to 1.
                line(out, "Повторите всю последовательность: " + (row.has("loops") ? row.get("loops").getAsInt() : 1) + " раз. Между шагами сохраняйте ту же заготовку.");
            }
            String heat = row.has("heat_requirement") ? row.get("heat_requirement").getAsString() : "none";
            if (heat.equals("heated")) line(out, "Нагрев: горящая горелка всполоха под чашей.");
            else if (heat.equals("superheated")) line(out, "Перегрев: горелка всполоха с пылающим пирогом.");
            else if (Set.of("create:mixing", "create:compacting").contains(row.get("type").getAsString())) line(out, "В этом рецепте нагрев чаши не требуется.");
        }
        line(out, "Результат:");
        for (EmiStack result : recipe.getOutputs()) if (!result.isEmpty()) line(out, "• " + name(result));
        line(out, "R на ингредиенте — посмотреть, как получить его.");
        return out;
    }

    private static String ingredient(JsonElement element) {
        // For a list of alternatives, only the first is named.
        if (element.isJsonArray()) return ingredient(element.getAsJsonArray().get(0)) + " (или замена из слота)";
        if (!element.isJsonObject()) return element.toString(); JsonObject o = element.getAsJsonObject();
        // An item id that cannot be parsed falls through to the tag check and then to the generic
        // slot text.
        if (o.has("item")) { var id = ResourceLocation.tryParse(o.get("item").getAsString()); if (id != null) return BuiltInRegistries.ITEM.get(id).getDescription().getString(); }
        if (o.has("tag")) return "любой предмет тега #" + o.get("tag").getAsString();
        return "материал из соответствующего слота";
    }
}
