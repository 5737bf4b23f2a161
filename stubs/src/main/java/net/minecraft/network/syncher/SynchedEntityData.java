// Stand-in for Minecraft's SynchedEntityData (host, not available here): an entity's defined values; a change tells the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids come from one counter shared by all classes, unlike Minecraft, which numbers them per
     * entity class.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return (T) values.get(key); }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (value.equals(values.put(key, value))) return;
        entity.onSyncedDataUpdated(key);
    }

    public static class Builder {
        private final Entity entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
