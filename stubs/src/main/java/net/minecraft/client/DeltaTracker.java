// Stand-in for Minecraft's DeltaTracker (host, not available here): the frame's partial tick, handed to GUI layers.
package net.minecraft.client;

public interface DeltaTracker {
    /** The stand-in draws its frames on the tick. */
    default float getGameTimeDeltaPartialTick(boolean runsNormally) { return 0; }
}
