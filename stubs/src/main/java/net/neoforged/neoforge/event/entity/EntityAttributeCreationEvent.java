// Stand-in for NeoForge's EntityAttributeCreationEvent (host, not available here): collects each mod entity type's attributes.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    /** Host side: the attributes given per type. */
    public final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();

    /**
     * A second put for the same type replaces the first here, whereas NeoForge throws
     * IllegalStateException for a duplicate entry.
     */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { attributes.put(type, supplier); DefaultAttributes.put(type, supplier); }
}
