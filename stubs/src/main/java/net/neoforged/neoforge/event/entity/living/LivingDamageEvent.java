// Stand-in for NeoForge's LivingDamageEvent (host, not available here): posted before and after health is taken.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    protected float newDamage;
    private final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float damage) {
        this.entity = entity;
        this.source = source;
        this.newDamage = damage;
        this.container = new DamageContainer(damage);
    }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
    public float getNewDamage() { return newDamage; }
    public DamageContainer getContainer() { return container; }
    public float getOriginalDamage() { return container.getOriginalDamage(); }

    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageSource source, float damage) { super(entity, source, damage); }

        /**
         * Only the field changes here and the container is left as it was, whereas NeoForge's Pre
         * writes the new damage into its container.
         */
        public void setNewDamage(float damage) { newDamage = damage; }
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageSource source, float damage) { super(entity, source, damage); }
    }
}
