// Stand-in for Minecraft's AttributeSupplier (host, not available here): an entity type's default attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values = new HashMap<>();

    public static Builder builder() { return new Builder(); }

    /**
     * A missing attribute gives its default here; Minecraft throws instead.
     */
    public double getBaseValue(Holder<Attribute> attribute) { return values.getOrDefault(attribute, attribute.value().getDefaultValue()); }

    public static class Builder {
        private final AttributeSupplier supplier = new AttributeSupplier();

        public Builder add(Holder<Attribute> attribute, double value) { supplier.values.put(attribute, value); return this; }
        public AttributeSupplier build() { return supplier; }
    }
}
