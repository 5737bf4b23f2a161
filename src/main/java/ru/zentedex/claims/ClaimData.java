/*
 * Stores every player claim and each owner's friend list as saved world data, with a chunk index
 * that finds the claim at a position in one map lookup. load rebuilds claims and friends from NBT
 * and then the index, and save writes them back. Each change to the claim list or the spawn zone
 * rebuilds the whole index, and changes to saved state call setDirty so the storage writes them.
 */
package ru.zentedex.claims;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All claims, persisted in the overworld data storage. Keeps a per-chunk index for O(1)
 * protection checks, and the friend lists.
 */
public final class ClaimData extends SavedData {

    /**
     * Storage key; get always reads the overworld storage, so claims in every dimension live in
     * this one object.
     */
    private static final String NAME = "zentedex_claims";

    /**
     * Player claims only; the spawn zone is never added here, so save, of and overlapsAny leave it
     * out.
     */
    private final List<Claim> claims = new ArrayList<>();
    /** owner -> (friend uuid -> friend name cache). */
    private final Map<UUID, Map<UUID, String>> friends = new HashMap<>();
    /** Chunk index: dimension -> packed chunk -> claim. */
    private final Map<ResourceLocation, Map<Long, Claim>> index = new HashMap<>();
    /** Server spawn-zone pseudo-claim, or null. */
    private Claim spawn;

    public static ClaimData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(ClaimData::new, ClaimData::load, null), NAME);
    }

    // --- persistence ---

    private static ClaimData load(CompoundTag tag, HolderLookup.Provider registries) {
        ClaimData d = new ClaimData();
        for (Tag t : tag.getList("claims", Tag.TAG_COMPOUND)) {
            d.claims.add(Claim.load((CompoundTag) t));
        }
        CompoundTag f = tag.getCompound("friends");
        for (String owner : f.getAllKeys()) {
            LinkedHashMap<UUID, String> map = new LinkedHashMap<>();
            CompoundTag list = f.getCompound(owner);
            for (String friend : list.getAllKeys()) {
                map.put(UUID.fromString(friend), list.getString(friend));
            }
            d.friends.put(UUID.fromString(owner), map);
        }
        // The index is not saved and is rebuilt here; spawn is still null at this point, so only
        // player claims are indexed.
        d.reindex();
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Claim c : claims) {
            list.add(c.save());
        }
        tag.put("claims", list);

        CompoundTag f = new CompoundTag();
        friends.forEach((owner, map) -> {
            CompoundTag m = new CompoundTag();
            map.forEach((uuid, name) -> m.putString(uuid.toString(), name));
            f.put(owner.toString(), m);
        });
        tag.put("friends", f);
        return tag;
    }

    /**
     * Player claims go in list order, then spawn, so where chunks overlap the later claim
     * overwrites the earlier one and spawn wins.
     */
    private void reindex() {
        index.clear();
        for (Claim c : claims) {
            put(c);
        }
        if (spawn != null) {
            put(spawn);
        }
    }

    private void put(Claim c) {
        // Bounds are inclusive chunk coordinates, so a claim from -10 to 10 on both axes writes
        // 21×21 = 441 entries.
        Map<Long, Claim> byChunk = index.computeIfAbsent(c.dimension(), d -> new HashMap<>());
        for (int x = c.minX(); x <= c.maxX(); x++) {
            for (int z = c.minZ(); z <= c.maxZ(); z++) {
                byChunk.put(ChunkPos.asLong(x, z), c);
            }
        }
    }

    /** Set and index the spawn zone. Returns true if it changed. */
    public boolean setSpawn(Claim zone) {
        // An equal zone skips the full reindex; null removes the zone from the index. There is no
        // setDirty, since save does not write spawn.
        if (Objects.equals(spawn, zone)) return false;
        spawn = zone;
        reindex();
        return true;
    }

    public Claim spawn() {
        return spawn;
    }

    // --- queries ---

    public Claim at(Level level, BlockPos pos) {
        // The arithmetic shift floors blocks to chunks: x = 35 gives chunk 2, and x = -1 gives
        // chunk -1.
        return at(level.dimension().location(), pos.getX() >> 4, pos.getZ() >> 4);
    }

    public Claim at(ResourceLocation dim, int chunkX, int chunkZ) {
        Map<Long, Claim> byChunk = index.get(dim);
        return byChunk == null ? null : byChunk.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    public List<Claim> all() {
        // Without spawn this is a read-only view of the live list; with spawn it is a new list
        // with the zone last.
        if (spawn == null) return Collections.unmodifiableList(claims);
        ArrayList<Claim> out = new ArrayList<>(claims.size() + 1);
        out.addAll(claims);
        out.add(spawn);
        return out;
    }

    public List<Claim> of(UUID owner) {
        return claims.stream().filter(c -> c.owner().equals(owner)).toList();
    }

    public boolean overlapsAny(ResourceLocation dim, int minX, int minZ, int maxX, int maxZ) {
        // Scans player claims only; the spawn zone is not tested.
        return claims.stream().anyMatch(c -> c.overlaps(dim, minX, minZ, maxX, maxZ));
    }

    public void add(Claim c) {
        claims.add(c);
        reindex();
        setDirty();
    }

    public void remove(Claim c) {
        // Matches by id, so a different instance with the same id still removes the stored claim.
        claims.removeIf(x -> x.id().equals(c.id()));
        reindex();
        setDirty();
    }

    // --- friends ---

    public boolean isTrusted(UUID owner, UUID player) {
        // An owner always trusts themself; owners with no entry get an empty map.
        return owner.equals(player) || friends.getOrDefault(owner, Map.of()).containsKey(player);
    }

    public Map<UUID, String> friendsOf(UUID owner) {
        return Collections.unmodifiableMap(friends.getOrDefault(owner, Map.of()));
    }

    public boolean addFriend(UUID owner, UUID friend, String name) {
        // put returns the previous name, so a repeat yields false but still refreshes the cached
        // name.
        boolean added = friends.computeIfAbsent(owner, o -> new LinkedHashMap<>()).put(friend, name) == null;
        setDirty();
        return added;
    }

    public boolean removeFriend(UUID owner, UUID friend) {
        Map<UUID, String> map = friends.get(owner);
        boolean removed = map != null && map.remove(friend) != null;
        if (removed) setDirty();
        return removed;
    }

    /** Owners who consider {@code player} a friend. */
    public Set<UUID> ownersTrusting(UUID player) {
        LinkedHashSet<UUID> out = new LinkedHashSet<>();
        friends.forEach((owner, map) -> {
            if (map.containsKey(player)) out.add(owner);
        });
        return out;
    }
}
