// Stand-in for Minecraft's Stats (host, not available here): only what this project calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    public static final ResourceLocation PLAY_TIME = ResourceLocation.withDefaultNamespace("play_time");

    private Stats() {}
}
