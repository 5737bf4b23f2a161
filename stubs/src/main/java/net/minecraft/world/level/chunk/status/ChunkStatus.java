// Stand-in for Minecraft's ChunkStatus (host, not available here): how far a chunk is generated.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
