// Stand-in for Minecraft's DimensionDataStorage (host, not available here): SavedData by name, saved as <name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    public static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = folder.resolve(n + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                // Factory.type() is ignored and a read error throws; Minecraft runs data fixers on
                // old data, and on a read error logs it and builds new data.
                return factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.create(1 << 25)).getCompound("data"), REGISTRIES);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), REGISTRIES));
            try {
                NbtIo.writeCompressed(root, folder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
