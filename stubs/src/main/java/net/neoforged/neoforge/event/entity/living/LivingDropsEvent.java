// Stand-in for NeoForge's LivingDropsEvent (host, not available here): what a dying entity drops, and from what.
package net.neoforged.neoforge.event.entity.living;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDropsEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Always starts empty here, whereas NeoForge's event is given the dying entity's captured
     * drops.
     */
    private final Collection<ItemEntity> drops = new ArrayList<>();

    public LivingDropsEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
    public Collection<ItemEntity> getDrops() { return drops; }
}
