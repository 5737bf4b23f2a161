// Stand-in for NeoForge's LivingDeathEvent (host, not available here): posted when damage leaves no health.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    /**
     * The source is dropped here, whereas NeoForge's event keeps it for getSource.
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}
