// Stand-in for Minecraft's Registry (host, not available here): ids to values both ways, filled as things register.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public <V extends T> V register(ResourceLocation id, V value) {
        // A second value under the same id replaces the first here; the game's registries throw on
        // a duplicate key.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public java.util.Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return java.util.Optional.ofNullable(byId.get(key.location())).map(Holder.Reference::new);
    }
    private final Map<ResourceLocation, Set<T>> tags = new java.util.HashMap<>();

    /** Host side: adds values to a tag, as the data packs' tag files do. */
    @SafeVarargs
    public final void tag(net.minecraft.tags.TagKey<T> tag, T... values) {
        tags.computeIfAbsent(tag.location(), k -> java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>())).addAll(java.util.List.of(values));
    }

    public boolean isTagged(net.minecraft.tags.TagKey<T> tag, T value) { return tags.getOrDefault(tag.location(), Set.of()).contains(value); }
    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
