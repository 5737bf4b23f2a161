package ru.zentedex.claims;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The spawn zone: a square of chunks around the world spawn, refreshed periodically so it
 * follows changes of the spawn point.
 */
public final class SpawnZone {

    private SpawnZone() {}

    /** Square of chunks around the world spawn; null when the zone is off. */
    static Claim compute(MinecraftServer server) {
        int n = ClaimsConfig.SPAWN_CHUNKS.get();
        // Zero or a negative size turns the zone off.
        if (n <= 0) return null;
        BlockPos pos = server.overworld().getSharedSpawnPos();
        int x0 = start(pos.getX(), n);
        int z0 = start(pos.getZ(), n);
        // Bounds are inclusive chunk indices, so x0..x0+n-1 is exactly n chunks per side.
        return new Claim(Claim.SPAWN_ID, Claim.SPAWN_OWNER, "Спавн",
                Level.OVERWORLD.location(),
                x0, z0, x0 + n - 1, z0 + n - 1);
    }

    /** First chunk of a row of n chunks centred on the given block coordinate. */
    static int start(int block, int n) {
        // Odd n centres on the spawn's chunk: block 100, n=3 gives chunk 6, so chunks 5..7. Even n
        // centres on the nearest chunk border: block 100, n=4 gives floorDiv(108,16)=6, so chunks
        // 4..7 around the border at block 96.
        return n % 2 == 0
                ? Math.floorDiv(block + 8, 16) - n / 2
                : (block >> 4) - n / 2;
    }

    private static final Logger LOG = LoggerFactory.getLogger("zentedex_claims");

    private static void refresh(MinecraftServer server) {
        ClaimData data = ClaimData.get(server);
        Claim zone = compute(server);
        // Stops when setSpawn returns false, so logging and the client sync run only when it
        // returns true.
        if (!data.setSpawn(zone)) return;

        if (zone == null) {
            LOG.info("Spawn zone off");
        } else {
            LOG.info("Spawn zone: chunks {},{} .. {},{} (blocks {})",
                    zone.minX(), zone.minZ(), zone.maxX(), zone.maxZ(), zone.describe());
            for (Claim c : data.all()) {
                // Skips the spawn claim so it is not compared with itself.
                if (c.isSpawn()) continue;
                if (c.overlaps(zone.dimension(), zone.minX(), zone.minZ(), zone.maxX(), zone.maxZ())) {
                    LOG.warn("Claim of {} ({}) reaches into the spawn zone; spawn rules win there", c.ownerName(), c.describe());
                }
            }
        }
        ClaimsSync.sendAll(server);
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent e) {
        // Computed at start so the zone exists before the first periodic refresh.
        refresh(e.getServer());
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        if (e.getServer().getTickCount() % 200 == 0) refresh(e.getServer()); // around ten seconds
    }
}
