/*
 * Holds server-wide casino state as saved data named "wsslots" in the overworld's storage. That
 * state is three jackpot pools, the ten biggest wins, the six latest notable wins, the current
 * daily best and per-player refund balances. Every mutator marks the data dirty so the game writes
 * it out. Pools are stored as whole hundredths in a long array and scaled back on load, and any
 * pool still unseeded is filled from config whenever get runs.
 */
package ru.zentedex.slots.game;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import ru.zentedex.slots.SlotsConfig;

/**
 * Server-wide casino state, stored in the overworld's data storage:
 * jackpot pools, winner records and refunds owed to players.
 */
public class CasinoData extends SavedData {
    private static final Factory<CasinoData> FACTORY = new Factory<>(CasinoData::new, CasinoData::load);
    private static final int TOP = 10;
    private static final int RECENT = 6;

    /** Jackpot pools, seeded from config on first access (-1 = not yet seeded). */
    public final double[] pools = {-1, -1, -1};
    public final List<Win> top = new ArrayList<>();
    public final List<Win> recent = new ArrayList<>();
    public Win dailyBest;
    public final Map<UUID, Long> refunds = new HashMap<>();

    public static CasinoData get(MinecraftServer server) {
        // computeIfAbsent either loads the stored data through load or creates an empty instance
        // under the "wsslots" name.
        CasinoData data = server.overworld().getDataStorage().computeIfAbsent(FACTORY, "wsslots");
        for (int i = 0; i < 3; i++) {
            // Only negative pools are seeded, so a pool loaded from disk keeps its value and a
            // missing one takes the configured seed.
            if (data.pools[i] < 0) {
                data.pools[i] = SlotsConfig.JACKPOT_SEED[i].get();
            }
        }
        return data;
    }

    /** Epoch day used as the "daily best" key. */
    public static long today() {
        // Uses the system default time zone, so the day rolls over at the server's local midnight.
        return LocalDate.now().toEpochDay();
    }

    /**
     * Records a win; returns true when it is the new daily record.
     */
    public boolean record(Win win) {
        // A win becomes the daily best when there is none yet, or when the stored best is from
        // another day (even a larger one), or when it beats today's amount.
        boolean daily = dailyBest == null || dailyBest.day != win.day || win.amount > dailyBest.amount;
        if (daily) {
            dailyBest = win;
        }

        top.add(win);
        // The sort is stable, so a new win tied with the tenth entry lands after it and is the one
        // trimmed.
        top.sort(Comparator.comparingLong(Win::amount).reversed());
        while (top.size() > TOP) {
            top.remove(top.size() - 1);
        }

        // Only wins with a ratio of at least 50 or a non-empty what label enter the recent list,
        // newest first.
        if (win.ratio >= 50 || !win.what.isEmpty()) {
            recent.add(0, win);
            while (recent.size() > RECENT) {
                recent.remove(recent.size() - 1);
            }
        }

        setDirty();
        return daily;
    }

    public void addRefund(UUID player, long amount) {
        // Refunds for one player accumulate: owing 100 and adding 50 leaves 150.
        refunds.merge(player, amount, Long::sum);
        setDirty();
    }

    public long takeRefund(UUID player) {
        // Removing the entry pays it out once. A second call returns 0 and does not mark the data
        // dirty.
        Long owed = refunds.remove(player);
        if (owed != null) {
            setDirty();
        }
        return owed == null ? 0L : owed;
    }

    /** Display tag for clients: jackpots, recent wins, the top five and today's best. */
    public CompoundTag publicTag() {
        CompoundTag out = new CompoundTag();
        // Pools are truncated for display, so 1234.99 shows as 1234.
        out.putLongArray("jackpots", new long[]{(long) pools[0], (long) pools[1], (long) pools[2]});

        ListTag rec = new ListTag();
        recent.forEach(w -> rec.add(w.save()));
        out.put("recent", rec);

        ListTag topList = new ListTag();
        top.stream().limit(5).forEach(w -> topList.add(w.save()));
        out.put("top", topList);

        // A daily best from an earlier day stays in storage but is hidden from clients.
        if (dailyBest != null && dailyBest.day == today()) {
            out.put("daily", dailyBest.save());
        }
        return out;
    }

    static CasinoData load(CompoundTag tag, HolderLookup.Provider registries) {
        CasinoData d = new CasinoData();
        long[] pools = tag.getLongArray("pools");
        for (int i = 0; i < 3 && i < pools.length; i++) {
            // Stored hundredths become fractional credits, so 123456 loads as 1234.56. A shorter
            // array leaves the remaining pools at -1 for get to seed.
            d.pools[i] = pools[i] / 100.0;
        }
        tag.getList("top", Tag.TAG_COMPOUND).forEach(t -> d.top.add(Win.load((CompoundTag) t)));
        tag.getList("recent", Tag.TAG_COMPOUND).forEach(t -> d.recent.add(Win.load((CompoundTag) t)));
        if (tag.contains("daily")) {
            d.dailyBest = Win.load(tag.getCompound("daily"));
        }
        CompoundTag refunds = tag.getCompound("refunds");
        for (String key : refunds.getAllKeys()) {
            // A key that is not a UUID string makes UUID.fromString throw.
            d.refunds.put(UUID.fromString(key), refunds.getLong(key));
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Rounding keeps two decimals: a pool of 1234.567 is written as 123457.
        tag.putLongArray("pools", new long[]{
                Math.round(pools[0] * 100), Math.round(pools[1] * 100), Math.round(pools[2] * 100)});

        ListTag topList = new ListTag();
        top.forEach(w -> topList.add(w.save()));
        tag.put("top", topList);

        ListTag rec = new ListTag();
        recent.forEach(w -> rec.add(w.save()));
        tag.put("recent", rec);

        if (dailyBest != null) {
            tag.put("daily", dailyBest.save());
        }

        CompoundTag refunds = new CompoundTag();
        this.refunds.forEach((uuid, amount) -> refunds.putLong(uuid.toString(), amount));
        tag.put("refunds", refunds);
        return tag;
    }

    /**
     * Short tag keys keep each stored win small, and load reads back the same keys.
     */
    public record Win(String name, long amount, long ratio, int game, long day, String what) {
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putString("n", name);
            t.putLong("a", amount);
            t.putLong("r", ratio);
            t.putInt("g", game);
            t.putLong("d", day);
            t.putString("w", what);
            return t;
        }

        static Win load(CompoundTag t) {
            return new Win(t.getString("n"), t.getLong("a"), t.getLong("r"), t.getInt("g"),
                    t.getLong("d"), t.getString("w"));
        }
    }
}
