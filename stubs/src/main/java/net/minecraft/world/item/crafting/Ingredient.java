// Stand-in for Minecraft's Ingredient (host, not available here): the items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private final List<ItemLike> items;

    private Ingredient(List<ItemLike> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) { return new Ingredient(List.of(items)); }

    /**
     * EMPTY matches nothing here; the game's empty ingredient matches an empty stack.
     */
    @Override public boolean test(ItemStack stack) { return items.stream().anyMatch(i -> stack.is(i.asItem())); }
}
