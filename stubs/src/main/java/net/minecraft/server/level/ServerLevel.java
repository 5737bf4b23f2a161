// Stand-in for Minecraft's ServerLevel (host, not available here): a level of the running server with its data storage.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile, entitiesFile;
    private BlockPos spawn = BlockPos.ZERO;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.blocksFile = folder.resolve("blocks.dat");
        this.entitiesFile = folder.resolve("entities.dat");
    }

    /** Host side: the level's blocks, block entities and entities, read from its folder at the start and written there on save. */
    public void load() {
        try {
            if (Files.exists(blocksFile)) loadBlocks(NbtIo.readCompressed(blocksFile, NbtAccounter.create(1 << 25)));
            if (Files.exists(entitiesFile)) loadEntities(NbtIo.readCompressed(entitiesFile, NbtAccounter.create(1 << 25)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        try {
            NbtIo.writeCompressed(saveBlocks(), blocksFile);
            NbtIo.writeCompressed(saveEntities(), entitiesFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    /**
     * Sends nothing and returns 0, unlike Minecraft, which sends the particles to nearby players
     * and returns how many it reached.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public Entity getEntity(UUID id) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    public BlockPos getSharedSpawnPos() { return spawn; }
    /**
     * The angle is dropped, unlike Minecraft, which keeps it as the shared spawn angle.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawn = pos; }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }
}
