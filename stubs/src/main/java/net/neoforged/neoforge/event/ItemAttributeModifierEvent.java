// Stand-in for NeoForge's ItemAttributeModifierEvent (host, not available here): lets mods change a stack's attribute modifiers.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final List<ItemAttributeModifiers.Entry> entries;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) {
        this.stack = stack;
        this.entries = new ArrayList<>(defaults.modifiers());
    }

    public ItemStack getItemStack() { return stack; }
    public void removeAllModifiersFor(Holder<Attribute> attribute) { entries.removeIf(e -> e.attribute() == attribute); }

    /**
     * This stub always appends, even when a modifier with the same attribute and id is already
     * present, and returns nothing; NeoForge's version returns a boolean and leaves such a
     * duplicate out.
     */
    public void addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
    }

    public ItemAttributeModifiers build() { return new ItemAttributeModifiers(List.copyOf(entries)); }
}
