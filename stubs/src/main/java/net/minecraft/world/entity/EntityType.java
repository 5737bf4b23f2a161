// Stand-in for Minecraft's EntityType (host, not available here): makes entities of a type, with their size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, MobCategory.MISC, 0.6f, 1.8f, false, false);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>(ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f, false, true);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f, false, true);
    public static final EntityType<EnderDragon> ENDER_DRAGON = new EntityType<>(EnderDragon::new, MobCategory.MONSTER, 16, 8, true, true);
    public static final EntityType<WitherBoss> WITHER = new EntityType<>(WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f, true, true);
    public static final EntityType<Warden> WARDEN = new EntityType<>(Warden::new, MobCategory.MONSTER, 0.9f, 2.9f, true, true);
    static { BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("player"), PLAYER); }
    static {
        for (var e : java.util.Map.of("armor_stand", ARMOR_STAND, "item", ITEM, "ender_dragon", ENDER_DRAGON, "wither", WITHER, "warden", WARDEN).entrySet())
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(e.getKey()), e.getValue());
        // The other vanilla monsters the project's data names (the casino's mob rules): plain hostile mobs of the game's size.
        String[] mobs = ("zombie 0.6 1.95 husk 0.6 1.95 drowned 0.6 1.95 zombie_villager 0.6 1.95 skeleton 0.6 1.99 stray 0.6 1.99 "
                + "bogged 0.6 1.99 spider 1.4 0.9 creeper 0.6 1.7 cave_spider 0.7 0.5 slime 0.52 0.52 magma_cube 0.52 0.52 silverfish 0.4 0.3 "
                + "endermite 0.4 0.3 vex 0.4 0.8 witch 0.6 1.95 phantom 0.9 0.5 guardian 0.85 0.85 elder_guardian 1.9975 1.9975 blaze 0.6 1.8 "
                + "ghast 4 4 piglin 0.6 1.95 zombified_piglin 0.6 1.95 hoglin 1.3965 1.4 zoglin 1.3965 1.4 piglin_brute 0.6 1.95 "
                + "wither_skeleton 0.7 2.4 enderman 0.6 2.9 shulker 1 1 breeze 0.6 1.77 pillager 0.6 1.95 vindicator 0.6 1.95 "
                + "evoker 0.6 1.95 illusioner 0.6 1.95 ravager 1.95 2.2").split(" ");
        // These are plain Monsters with none of the named mob's behaviour and none is fire-immune,
        // while Minecraft makes the blaze, ghast, magma cube, zombified piglin and wither skeleton
        // fire-immune.
        for (int i = 0; i < mobs.length; i += 3)
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(mobs[i]), new EntityType<Monster>(
                    (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, Float.parseFloat(mobs[i + 1]), Float.parseFloat(mobs[i + 2]), false, true));
    }
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune, serialize;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune, boolean serialize) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.serialize = serialize;
    }

    /** Null for a type that can't be made this way (players). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.isTagged(tag, this); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean fireImmune() { return fireImmune; }
    /** False for a type built with noSave: its entities are not kept with the level. */
    public boolean canSerialize() { return serialize; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune, serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float w, float h) { width = w; height = h; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        /**
         * noSummon, clientTrackingRange and updateInterval are dropped here, while Minecraft's
         * type keeps all three.
         */
        public Builder<T> noSummon() { return this; }
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, fireImmune, serialize); }
    }
}
