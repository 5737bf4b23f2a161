/*
 * Persists the set of opted-out player UUIDs and an admin pause flag in the overworld's data
 * storage under the name zentedex_herobrine. get() loads or creates the single instance through
 * FACTORY, load and save convert it to and from NBT, and the setter marks it dirty so changes get
 * written. The mandatory config flag overrides both the setter and the query.
 */
package ru.zentedex.herobrine;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved per-player opt-outs and the admin pause flag. Positions/items/blocks are never stored. */
public final class HorrorData extends SavedData {
    final Set<UUID> disabled = new HashSet<>();
    boolean paused;

    public static HorrorData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "zentedex_herobrine");
    }
    private static HorrorData load(CompoundTag tag, HolderLookup.Provider registries) {
        HorrorData d = new HorrorData();
        // Missing keys read as false and as an empty list, so a new save starts unpaused with
        // nobody opted out.
        d.paused = tag.getBoolean("paused");
        ListTag list = tag.getList("disabledPlayers", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // A malformed entry is skipped with a warning instead of failing the whole load.
            try { d.disabled.add(UUID.fromString(list.getString(i))); } catch (IllegalArgumentException ignored) { HerobrineMod.LOG.warn("Ignoring malformed Herobrine preference UUID"); }
        }
        return d;
    }
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Sorting gives the same list order on every save, regardless of HashSet iteration order.
        disabled.stream().sorted().forEach(uuid -> list.add(StringTag.valueOf(uuid.toString())));
        tag.put("disabledPlayers", list);
        tag.putBoolean("paused", paused);
        return tag;
    }
    public void enabled(UUID uuid, boolean value) {
        // While events are mandatory, an opt-out request returns early without changing the set or
        // marking dirty; opting back in still works.
        if (!value && HorrorConfig.mandatory.get()) return;
        if (value) disabled.remove(uuid); else disabled.add(uuid);
        setDirty();
    }
    /**
     * With mandatory off and the UUID in disabled this returns false; with mandatory on it is true
     * for every player.
     */
    public boolean enabled(UUID uuid) { return HorrorConfig.mandatory.get() || !disabled.contains(uuid); }

    /**
     * The null third argument means no data-fixer type is attached to this saved data.
     */
    private static final SavedData.Factory<HorrorData> FACTORY = new SavedData.Factory<>(HorrorData::new, HorrorData::load, null);
}
