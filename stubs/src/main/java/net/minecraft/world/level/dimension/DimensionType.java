// Stand-in for Minecraft's DimensionType (host, not available here): only what this project calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling) {
}
