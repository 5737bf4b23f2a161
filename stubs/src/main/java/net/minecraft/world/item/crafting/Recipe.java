// Stand-in for Minecraft's Recipe (host, not available here): matches an input and makes its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The game's getRemainingItems keeps crafting remainders such as buckets; this stub's leaves
 * nothing.
 */
public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    /** What stays in the grid after crafting; nothing by default. */
    default NonNullList<ItemStack> getRemainingItems(T input) { return NonNullList.withSize(input.size(), ItemStack.EMPTY); }
}
