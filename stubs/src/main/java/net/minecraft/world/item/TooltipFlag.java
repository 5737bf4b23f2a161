// Stand-in for Minecraft's TooltipFlag (host, not available here): only what this project calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
