/*
 * Crafting recipe that upgrades a base panel item. One PANEL_ITEMS[0] stack plus a QUANTUM_CORE
 * gives tier 1, and plus a NIGHT_CELL gives tier 2. The result keeps the source's component data.
 */
package ru.zentedex.solar;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class PanelUpgradeRecipe extends CustomRecipe {
    public PanelUpgradeRecipe(CraftingBookCategory category) {
        super(category);
    }

    int source(CraftingInput input) {
        for (int i = 0; i < input.size(); i++)
            if (input.getItem(i).is(SolarMod.PANEL_ITEMS.get(0).get())) return i;
        return -1;
    }

    int tier(CraftingInput input) {
        for (int i = 0; i < input.size(); i++) {
            if (input.getItem(i).is(SolarMod.QUANTUM_CORE.get())) return 1;
            if (input.getItem(i).is(SolarMod.NIGHT_CELL.get())) return 2;
        }
        return -1;
    }

    public boolean matches(CraftingInput input, Level level) {
        // With exactly two ingredients, and both a base panel and an upgrade item required,
        // nothing else can be in the grid.
        return input.ingredientCount() == 2 && source(input) >= 0 && tier(input) > 0;
    }

    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        if (source(input) < 0 || tier(input) < 1) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(SolarMod.PANEL_ITEMS.get(tier(input)).get());
        // Copying the component patch carries any components set on the source panel over to the
        // upgraded item.
        stack.applyComponents(input.getItem(source(input)).getComponentsPatch());
        return stack;
    }

    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least two cells fits, for example 2x1 (2) or 2x2 (4).
        return width * height >= 2;
    }

    public RecipeSerializer<?> getSerializer() {
        return SolarMod.PANEL_UPGRADE.get();
    }
}
