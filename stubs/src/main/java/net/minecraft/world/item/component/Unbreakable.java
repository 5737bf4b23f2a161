// Stand-in for Minecraft's Unbreakable component (host, not available here): a stack that takes no wear.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
