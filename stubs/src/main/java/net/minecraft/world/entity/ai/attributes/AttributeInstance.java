// Stand-in for Minecraft's AttributeInstance (host, not available here): a base value and its modifiers, by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public void setBaseValue(double value) { baseValue = value; }
    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean removeModifier(ResourceLocation id) { return modifiers.remove(id) != null; }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** Base plus the added values, then the base multipliers, then each total multiplier. */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1 + m.amount();
        // Not clamped here; Minecraft passes the total through the attribute's sanitizeValue,
        // which keeps ranged attributes within their bounds.
        return value;
    }
}
