// Stand-in for Minecraft's CreativeModeTab (host, not available here): a tab of the creative inventory, known by its key.
package net.minecraft.world.item;

/**
 * Has no members here, unlike Minecraft's.
 */
public class CreativeModeTab {
}
