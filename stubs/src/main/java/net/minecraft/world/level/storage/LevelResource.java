// Stand-in for Minecraft's LevelResource (host, not available here): a path inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
