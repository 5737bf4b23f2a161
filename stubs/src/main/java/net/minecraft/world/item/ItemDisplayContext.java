// Stand-in for Minecraft's ItemDisplayContext (host, not available here): where an item model is shown.
package net.minecraft.world.item;

/**
 * Only FIXED of Minecraft's contexts.
 */
public enum ItemDisplayContext { FIXED }
