// Stand-in for Minecraft's DimensionTransition (host, not available here): travel between dimensions is not modelled.
package net.minecraft.world.level.portal;

public record DimensionTransition() {
}
