// Stand-in for Minecraft's CustomRecipe (host, not available here): a crafting recipe that decides in code.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;

    public CustomRecipe(CraftingBookCategory category) { this.category = category; }
}
