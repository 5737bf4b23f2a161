// Stand-in for Minecraft's EntityType (host, not available here): makes entities of a type, with their size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, MobCategory.MISC, 0.6f, 1.8f, false);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>(ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f, false);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(null, MobCategory.MISC, 0.25f, 0.25f, false);
    public static final EntityType<EnderDragon> ENDER_DRAGON = new EntityType<>(EnderDragon::new, MobCategory.MONSTER, 16, 8, true);
    public static final EntityType<WitherBoss> WITHER = new EntityType<>(WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f, true);
    public static final EntityType<Warden> WARDEN = new EntityType<>(Warden::new, MobCategory.MONSTER, 0.9f, 2.9f, true);
    static { BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("player"), PLAYER); }
    static {
        for (var e : java.util.Map.of("armor_stand", ARMOR_STAND, "item", ITEM, "ender_dragon", ENDER_DRAGON, "wither", WITHER, "warden", WARDEN).entrySet())
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(e.getKey()), e.getValue());
    }
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    /** Null for a type that can't be made this way (players, items). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.isTagged(tag, this); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean fireImmune() { return fireImmune; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float w, float h) { width = w; height = h; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> noSummon() { return this; }
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, fireImmune); }
    }
}
