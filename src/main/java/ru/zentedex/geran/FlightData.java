/*
 * Keeps the server's in-flight drones and the set of consumed receipt UUIDs in a separate
 * compressed NBT file under the world's data folder. get loads that file on first use and caches
 * one instance per server. Rather than starting empty when the file cannot be read, get throws.
 * load checks the schema range, size limits and every flight's numbers before accepting anything.
 * durable writes a temp file, forces it to disk, then atomically renames it over the real file.
 */
package ru.zentedex.geran;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

/** Crash-safe ledger for active flights and consumed single-use receipts. */
public final class FlightData extends SavedData {
    /**
     * Resolved as data/<FILE>.dat under the world root.
     */
    public static final String FILE = "zentedex_geran_flights";
    /**
     * Insertion order is kept, so save writes flights in the order they were added, and a reload
     * restores that order.
     */
    public final Map<UUID, Flight> flights = new LinkedHashMap<>();
    /**
     * Written and read back as a long under "cancelEpoch".
     */
    public long cancelEpoch;
    /**
     * Load rejects more than 100,000 entries.
     */
    public final Set<UUID> consumed = new HashSet<>();
    /**
     * Weak keys let an entry be collected once nothing else holds its server.
     */
    private static final Map<MinecraftServer, FlightData> CACHE = new WeakHashMap<>();

    private static Path path(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data/" + FILE + ".dat");
    }

    public static FlightData get(MinecraftServer server) {
        FlightData data = CACHE.get(server);
        if (data != null) return data;
        Path path = path(server);
        if (Files.exists(path)) try {
            // The accounter caps the read at 1 << 25 = 33,554,432 bytes.
            CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.create(1 << 25));
            // Reads the "data" sub-compound, the same layout durable writes.
            data = load(root.getCompound("data"), server.registryAccess());
        } catch (Exception error) {
            // Never replace a ledger that failed to parse.
            throw new IllegalStateException("Geran ledger unreadable; refusing to reset receipts", error);
        } else data = new FlightData();
        CACHE.put(server, data);
        return data;
    }

    /**
     * Per-drone state keyed by id. Every non-transient field round-trips through save and load,
     * while ticket, visual, waiting, blocked and route hold runtime state only and are never
     * written.
     */
    public static final class Flight {
        UUID id; UUID owner; String dimension; int variant; int age; int stage;
        double x, y, z, tx, ty, tz, cruise; transient ChunkPos ticket; transient GeranDrone visual;
        double ax, ay, az, hx, hz, dx, dy, dz;
        transient int waiting; transient int blocked; transient List<FlightRules.Point> route;
        int cursor; int skip; int detour;
        double vx, vy, vz, lx, lz; int motion; float hp; boolean falling;
        /**
         * Health starts at the variant's maximum, and ax/ay/az start at the launch position.
         */
        Flight(UUID id, UUID owner, String dimension, int variant, double x, double y, double z,
               double tx, double ty, double tz, double cruise) {
            this.id = id; this.owner = owner; this.dimension = dimension; this.variant = variant;
            this.x = x; this.y = y; this.z = z; this.tx = tx; this.ty = ty; this.tz = tz; this.cruise = cruise;
            this.hp = FlightRules.health(variant); this.ax = x; this.ay = y; this.az = z;
        }
        CompoundTag save() {
            CompoundTag out = new CompoundTag(); out.putUUID("id", id); out.putUUID("owner", owner);
            out.putString("dimension", dimension); out.putInt("variant", variant); out.putInt("age", age);
            out.putInt("stage", stage); out.putDouble("x", x); out.putDouble("y", y); out.putDouble("z", z);
            out.putDouble("tx", tx); out.putDouble("ty", ty); out.putDouble("tz", tz); out.putDouble("cruise", cruise);
            out.putDouble("ax", ax); out.putDouble("ay", ay); out.putDouble("az", az);
            out.putDouble("hx", hx); out.putDouble("hz", hz); out.putDouble("dx", dx); out.putDouble("dy", dy); out.putDouble("dz", dz);
            out.putInt("cursor", cursor); out.putInt("skip", skip); out.putInt("detour", detour);
            out.putDouble("vx", vx); out.putDouble("vy", vy); out.putDouble("vz", vz);
            out.putDouble("lx", lx); out.putDouble("lz", lz); out.putInt("motion", motion);
            out.putFloat("hp", hp); out.putBoolean("falling", falling); return out;
        }
        /**
         * Both UUIDs are required, and every other missing key reads as 0, empty or false.
         */
        static Flight load(CompoundTag in) {
            if (!in.hasUUID("id") || !in.hasUUID("owner")) throw new IllegalStateException("Bad drone flight UUID");
            Flight out = new Flight(in.getUUID("id"), in.getUUID("owner"), in.getString("dimension"), in.getInt("variant"),
                in.getDouble("x"), in.getDouble("y"), in.getDouble("z"), in.getDouble("tx"), in.getDouble("ty"), in.getDouble("tz"),
                in.getDouble("cruise"));
            // Only when "ax" is present are this group of fields read; otherwise the constructor
            // defaults stay, with ax/ay/az equal to the position and the rest 0.
            if (in.contains("ax")) { out.ax = in.getDouble("ax"); out.ay = in.getDouble("ay"); out.az = in.getDouble("az");
                out.hx = in.getDouble("hx"); out.hz = in.getDouble("hz"); out.dx = in.getDouble("dx"); out.dy = in.getDouble("dy");
                out.dz = in.getDouble("dz"); out.cursor = in.getInt("cursor"); out.skip = in.getInt("skip"); out.detour = in.getInt("detour"); }
            // Keyed on "hp"; without it the flight keeps full health and zero velocity.
            if (in.contains("hp")) { out.vx = in.getDouble("vx"); out.vy = in.getDouble("vy"); out.vz = in.getDouble("vz");
                out.lx = in.getDouble("lx"); out.lz = in.getDouble("lz"); out.motion = in.getInt("motion"); out.hp = in.getFloat("hp"); out.falling = in.getBoolean("falling"); }
            out.age = in.getInt("age"); out.stage = in.getInt("stage");
            FlightRules.radius(out.variant);
            // Stage must be 0..2. Summing the doubles makes any single NaN or infinity fail
            // isFinite. Velocity components must stay within ±4, counters must be non-negative,
            // and x and z within ±29,999,900.
            boolean safe = out.stage >= 0 && out.stage <= 2 &&
                Double.isFinite(out.x + out.y + out.z + out.tx + out.ty + out.tz + out.cruise + out.ax + out.ay + out.az + out.hx + out.hz + out.dx + out.dy + out.dz + out.vx + out.vy + out.vz + out.lx + out.lz + out.hp) &&
                out.motion >= 0 && out.hp >= 0 && out.hp <= FlightRules.health(out.variant) && Math.abs(out.vx) <= 4 && Math.abs(out.vy) <= 4 && Math.abs(out.vz) <= 4 && out.cursor >= 0 && out.skip >= 0 && out.detour >= 0 && Math.abs(out.x) <= 29_999_900 && Math.abs(out.z) <= 29_999_900;
            if (!safe) throw new IllegalStateException("Bad drone flight coordinates");
            return out;
        }
    }

    static FlightData load(CompoundTag in, HolderLookup.Provider ignored) {
        // Accepts schema 1 to 3; save always writes 3.
        if (in.getInt("schema") < 1 || in.getInt("schema") > 3) throw new IllegalStateException("Unsupported drone data schema");
        FlightData out = new FlightData(); out.cancelEpoch = in.getLong("cancelEpoch");
        // Entries of any other type read as an empty list.
        for (Tag value : in.getList("consumed", Tag.TAG_STRING)) out.consumed.add(UUID.fromString(value.getAsString()));
        // A flight with a repeated id replaces the earlier one in the map.
        for (Tag value : in.getList("flights", Tag.TAG_COMPOUND)) { Flight flight = Flight.load((CompoundTag) value); out.flights.put(flight.id, flight); }
        // Limits are checked only after every entry has been parsed.
        if (out.flights.size() > FlightRules.MAX_FLIGHTS || out.consumed.size() > 100_000) throw new IllegalStateException("Drone data limits exceeded");
        return out;
    }

    /**
     * Writes the whole ledger, including every flight and every consumed UUID.
     */
    @Override public CompoundTag save(CompoundTag root, HolderLookup.Provider ignored) {
        root.putInt("schema", 3); root.putLong("cancelEpoch", cancelEpoch); ListTag flightList = new ListTag();
        for (Flight flight : flights.values()) flightList.add(flight.save()); root.put("flights", flightList);
        ListTag consumedList = new ListTag(); for (UUID id : consumed) consumedList.add(StringTag.valueOf(id.toString()));
        root.put("consumed", consumedList); return root;
    }

    /**
     * Any failure is rethrown as IllegalStateException, and because setDirty(false) comes last, a
     * failed write leaves the data marked dirty.
     */
    public void durable(MinecraftServer server) {
        Path destination = path(server), temp = destination.resolveSibling(destination.getFileName() + ".tmp");
        try {
            Files.createDirectories(destination.getParent());
            CompoundTag root = new CompoundTag(); root.put("data", save(new CompoundTag(), server.registryAccess()));
            // Stamps the game's data version beside "data" in the root tag.
            NbtUtils.addCurrentDataVersion(root);
            NbtIo.writeCompressed(root, temp);
            // force(true) flushes content and metadata, so the rename below never exposes a partly
            // written file.
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) { channel.force(true); }
            // ATOMIC_MOVE either replaces the old ledger in one step or throws, which leaves the
            // previous file in place.
            Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            setDirty(false);
        } catch (Exception error) { throw new IllegalStateException("Geran ledger write failed", error); }
    }
}
