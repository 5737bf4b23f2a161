// Stand-in for Minecraft's SoundType (host, not available here): a block's sounds; sound does nothing here.
package net.minecraft.world.level.block;

public final class SoundType {
    /**
     * Holds no sounds, volume or pitch, unlike Minecraft's SoundType.
     */
    public static final SoundType METAL = new SoundType();

    private SoundType() {}
}
