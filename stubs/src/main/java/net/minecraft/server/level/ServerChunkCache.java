// Stand-in for Minecraft's ServerChunkCache (host, not available here): the stand-in's levels have every chunk loaded.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    public final ChunkMap chunkMap = new ChunkMap();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** The stand-in sends no chunks, so a player's move changes nothing here. */
    public void move(ServerPlayer player) {}

    /**
     * Makes a new chunk object on every call, unlike Minecraft, which returns the loaded chunk
     * itself, or null when it isn't loaded.
     */
    public LevelChunk getChunkNow(int x, int z) { return new LevelChunk(level, new ChunkPos(x, z)); }
    public boolean hasChunk(int x, int z) { return true; }
    public CompletableFuture<LevelChunk> getChunkFuture(int x, int z, ChunkStatus status, boolean load) { return CompletableFuture.completedFuture(getChunkNow(x, z)); }

    /** Host side: the region tickets held, each a type, a chunk, a distance and a key. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {}
    public final Set<Ticket> tickets = new HashSet<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) { tickets.add(new Ticket(type, pos, distance, key)); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) { tickets.remove(new Ticket(type, pos, distance, key)); }
}
