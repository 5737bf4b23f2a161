// Stand-in for Minecraft's CraftingBookCategory (host, not available here): the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

/**
 * Only MISC here; the game also has BUILDING, REDSTONE and EQUIPMENT.
 */
public enum CraftingBookCategory { MISC }
