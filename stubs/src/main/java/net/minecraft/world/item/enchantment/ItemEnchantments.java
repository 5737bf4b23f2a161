// Stand-in for Minecraft's ItemEnchantments (host, not available here): a stack's enchantments and their levels.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    final Map<Holder<Enchantment>, Integer> levels;

    ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = levels; }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    /** Host side: each enchantment's id and level, as a saved stack keeps them, and back. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        levels.forEach((e, level) -> tag.putInt(String.valueOf(BuiltInRegistries.registry(Registries.ENCHANTMENT).getKey(e.value())), level));
        return tag;
    }

    public static ItemEnchantments load(CompoundTag tag) {
        Map<Holder<Enchantment>, Integer> levels = new HashMap<>();
        for (String id : tag.getAllKeys())
            BuiltInRegistries.registry(Registries.ENCHANTMENT).getHolder(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)))
                    .ifPresent(e -> levels.put(e, tag.getInt(id)));
        return new ItemEnchantments(Map.copyOf(levels));
    }

    /**
     * Equality compares levels alone; the game's also compares whether they show in the tooltip.
     */
    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }

    /**
     * upgrade here takes any level; the game's ignores levels of 0 or less and caps them at 255.
     */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) { levels = new HashMap<>(from.levels); }

        public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

        /** Raises the level to the given one; a higher level stays. */
        public void upgrade(Holder<Enchantment> enchantment, int level) { levels.merge(enchantment, level, Math::max); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(Map.copyOf(levels)); }
    }
}
