// Stand-in for Minecraft's MapColor (host, not available here): a block's colour on maps; maps are not drawn here.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor GOLD = new MapColor(), COLOR_PURPLE = new MapColor();

    private MapColor() {}
}
