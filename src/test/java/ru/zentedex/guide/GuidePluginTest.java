/*
 * Checks that EMI loads GuidePlugin on a client host and that decorate adds a "?" marker and a
 * wrapped how-to tooltip to the recipe categories it describes. Recipes come from a record that
 * answers EmiRecipe's getters from its components, so each test sets the category, id, inputs,
 * catalysts and outputs. display builds the recipe's widgets the way EMI does, then decorates
 * them. Tests compare the group's texts and tooltips.
 */
package ru.zentedex.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.RecipeDisplay;
import dev.emi.emi.screen.WidgetGroup;
import host.Client;
import host.TestHost;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;

class GuidePluginTest {
    @TempDir Path dir;

    /**
     * A fresh Object as the key: only the name and amount are read by the tooltip text.
     */
    private static EmiStack stack(String name, long amount) { return new EmiStack(new Object(), Component.literal(name), amount); }

    /** A recipe as another mod's EMI plugin gives it. */
    private record Recipe(EmiRecipeCategory getCategory, ResourceLocation getId, List<EmiIngredient> getInputs, List<EmiIngredient> getCatalysts,
            List<EmiStack> getOutputs) implements EmiRecipe {}

    private static EmiRecipe recipe(String category, String id) {
        // No inputs or catalysts and a single output, for tests where only the category and id
        // drive the text.
        return new Recipe(new EmiRecipeCategory(ResourceLocation.parse(category)), ResourceLocation.parse(id), List.of(), List.of(), List.of(stack("Механизм", 1)));
    }

    /** What RecipeDisplayMixin does when EMI builds the recipe's widgets. */
    private static WidgetGroup display(EmiRecipe recipe) {
        WidgetGroup group = new RecipeDisplay(recipe).getWidgets(0, 0, 150, 60);
        GuidePlugin.decorate(recipe, group);
        return group;
    }

    @Test
    void emiLoadsThePluginAndARecipeDisplayGetsTheMarkerWithItsHowTo() {
        // The host only needs to live long enough to show the plugin was registered; closing it
        // does not affect the decorate calls below.
        try (TestHost host = new TestHost(dir, Dist.CLIENT)) {
            assertTrue(Client.PLUGINS.stream().anyMatch(p -> p instanceof GuidePlugin));
        }
        EmiRecipe mixing = new Recipe(new EmiRecipeCategory(ResourceLocation.parse("create:mixing")), ResourceLocation.parse("create:mixing/brass_ingot"),
                List.of(EmiIngredient.of(List.of(stack("Медный слиток", 1), stack("Медный блок", 1)), 1), new EmiStack(new Fluid() {}, Component.literal("Лава"), 250)),
                List.of(stack("Горелка", 1)), List.of(stack("Латунный слиток", 2), stack("Шлак", 1).setChance(0.25f)));
        WidgetGroup group = display(mixing);
        // The marker is drawn at x 142, y 0, the right edge of the 150-wide display.
        assertEquals(List.of("[142,0] ?"), group.texts);
        String text = String.join("\n", group.tooltips);
        assertTrue(text.startsWith("Как изготовить: emi.category.create.mixing\n"), text);
        assertTrue(String.join(" ", group.tooltips).contains("Поместите ингредиенты и жидкости в рабочую чашу под механическим смесителем Create. Подведите вращение к смесителю."));
        assertTrue(text.endsWith("""
                Ингредиенты на один запуск:
                • Медный слиток (или другой допустимый вариант — см.
                слот) ×1
                • Лава ×250 мБ
                Инструменты / катализаторы (расход см. на схеме):
                • Горелка ×1
                Нагрев: горящая горелка всполоха под чашей.
                Результат:
                • Латунный слиток ×2
                • Шлак ×1; шанс 25%
                R на ингредиенте — посмотреть, как получить его."""), text);
        // Tooltip lines are wrapped to at most 55 characters, which is why the alternatives note
        // above breaks after its first words.
        assertTrue(group.tooltips.stream().allMatch(line -> line.length() <= 55));
    }

    @Test
    void createRowsAddTheSequenceLoopsAndHeatWhenTheRecipeHasOne() {
        // The steps, items, tag and 5 loops come from the recipe id alone, since this recipe has
        // no inputs.
        String sequence = String.join(" ", display(recipe("create:sequenced_assembly", "create:sequenced_assembly/precision_mechanism")).tooltips);
        assertTrue(sequence.contains("применить к ней второй ингредиент. Добавьте: item.create.cogwheel. 2. Положите") && sequence.contains("Добавьте:"
                + " item.create.large_cogwheel. 3. Положите") && sequence.contains("Добавьте: любой предмет тега #c:nuggets/iron. Повторите всю"
                + " последовательность: 5 раз."), sequence);
        assertTrue(String.join(" ", display(recipe("create:compacting", "create:compacting/granite_from_flint")).tooltips)
                .contains("В этом рецепте нагрев чаши не требуется."));
        // The diorite recipe gets neither a heat line nor an ordering line.
        String absent = String.join(" ", display(recipe("create:compacting", "create:compacting/diorite")).tooltips);
        assertTrue(!absent.contains("нагрев") && !absent.contains("Порядок"), absent);
    }

    @Test
    void craftingAndInfoGetNothingUncraftingSitsLeftAndABrokenRecipeFallsBack() {
        // Plain crafting and info categories get no marker and no tooltip at all.
        for (String category : List.of("minecraft:crafting", "create:crafting", "emi:info")) {
            WidgetGroup group = display(recipe(category, "minecraft:stick"));
            assertTrue(group.texts.isEmpty() && group.tooltips.isEmpty(), category);
        }
        // The uncrafting category places the marker on the left, at 45, 2.
        assertEquals(List.of("[45,2] ?"), display(recipe("twilightforest:uncrafting", "minecraft:stick")).texts);
        // A null id and a null input fall back to a single notice line.
        assertEquals(List.of("Описание недоступно для этого рецепта; используйте его схему."),
                display(new Recipe(new EmiRecipeCategory(ResourceLocation.parse("create:mixing")), null, Collections.singletonList(null), List.of(), List.of())).tooltips);
    }
}
