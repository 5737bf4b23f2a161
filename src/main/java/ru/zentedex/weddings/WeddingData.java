/*
 * Keeps all family state as one JSON string inside saved data held by the overworld, so every
 * dimension shares one instance.
 */
package ru.zentedex.weddings;

import com.google.gson.Gson;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Independent save domain for families, stored as JSON in the overworld data storage. */
public final class WeddingData extends SavedData {
    private static final Gson JSON = new Gson();
    public FamilyCore core = new FamilyCore();

    public static WeddingData get(MinecraftServer server) {
        // Loads existing data through load, or creates an empty instance on first use; no data
        // fixer type is given.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(WeddingData::new, WeddingData::load, null), WeddingsMod.ID);
    }
    static WeddingData load(CompoundTag tag, HolderLookup.Provider provider) {
        WeddingData data = new WeddingData();
        data.core = JSON.fromJson(tag.getString("familiesJson"), FamilyCore.class);
        // This throws rather than falling back to an empty core, because an empty core would be
        // saved over the existing families.
        if (data.core == null) throw new IllegalStateException("Wedding saved data is empty or corrupt; restore backup");
        data.core.initializeAfterLoad();
        return data;
    }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("schema", 1);
        tag.putString("familiesJson", JSON.toJson(core));
        return tag;
    }
}
