// Stand-in for Minecraft's DefaultAttributes (host, not available here): each living entity type's attributes, as the
// mods supply them in EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.PLAYER, AttributeSupplier.builder().add(Attributes.ATTACK_DAMAGE, 1).build());
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        // An unknown type gets an empty supplier here, which is kept in the map; Minecraft returns
        // null.
        return SUPPLIERS.computeIfAbsent(type, t -> AttributeSupplier.builder().build());
    }

    /** Host side: what EntityAttributeCreationEvent collects. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    private DefaultAttributes() {}
}
