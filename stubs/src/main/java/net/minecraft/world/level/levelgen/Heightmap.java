// Stand-in for Minecraft's Heightmap (host, not available here): only what this project calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
