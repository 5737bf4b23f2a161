// Stand-in for Minecraft's ItemStack (host, not available here): an item, a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.properties.components);
    }

    public ItemStack(net.minecraft.core.Holder<Item> item, int count, net.minecraft.core.component.DataComponentPatch patch) {
        this(item.value(), count);
        components.putAll(patch.values);
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<T> type, T def) { T v = get(type); return v == null ? def : v; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.clear();
        c.components.putAll(components);
        return c;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : isEmpty() ? Component.literal("Air") : item.getName(this);
    }

    /** The item id, count and the components the stack sets over its item's own (custom data, name, enchantments), as the host writes a stack. */
    public Tag save(HolderLookup.Provider registries) {
        // Empty stacks are written too in this stub, where Minecraft's save throws for them.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        // Only custom data, enchantments and text components are written; any other patched
        // component, such as damage, is dropped in this stub, unlike Minecraft's codec.
        if (item != null) getComponentsPatch().values.forEach((type, value) -> {
            if (value instanceof CustomData data) components.put(type.name(), data.copyTag());
            else if (value instanceof ItemEnchantments levels) components.put(type.name(), levels.save());
            else if (value instanceof Component name) {
                CompoundTag text = new CompoundTag();
                text.putString("text", name.getString());
                if (name.getStyle().color() != null) text.putInt("color", name.getStyle().color());
                components.put(type.name(), text);
            }
        });
        tag.put("components", components);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = tag.contains("id") ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))) : null;
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag components = tag.getCompound("components");
        for (String name : components.getAllKeys()) {
            CompoundTag c = components.getCompound(name);
            stack.set(DataComponentPatch.type(name), switch (name) {
                case "minecraft:custom_data" -> CustomData.of(c);
                case "minecraft:custom_name" -> Component.literal(c.getString("text")).setStyle(new Style(c.contains("color") ? c.getInt("color") : null, java.util.Set.of(), null, null));
                // Any other component name is read as enchantments in this stub, while Minecraft
                // decodes each component by its own type.
                default -> ItemEnchantments.load(c);
            });
        }
        return stack;
    }

    /** The components that differ from the item's own. */
    @SuppressWarnings("unchecked")
    public DataComponentPatch getComponentsPatch() {
        Map<DataComponentType<Object>, Object> patch = new HashMap<>();
        // Components removed from the item's defaults don't appear in this patch, unlike
        // Minecraft's, which records removals too.
        components.forEach((type, value) -> { if (!Objects.equals(item.properties.components.get(type), value)) patch.put((DataComponentType<Object>) type, value); });
        return new DataComponentPatch(patch);
    }

    public void applyComponents(DataComponentPatch patch) { components.putAll(patch.values); }

    public ItemEnchantments getEnchantments() {
        return components.get(DataComponents.ENCHANTMENTS) instanceof ItemEnchantments e ? e : ItemEnchantments.EMPTY;
    }

    /** NeoForge: the level the game counts, after GetEnchantmentLevelEvent. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(this, new ItemEnchantments.Mutable(getEnchantments()))).getEnchantments().getLevel(enchantment);
    }

    /** NeoForge: the stack's attribute modifiers, after ItemAttributeModifierEvent. */
    public ItemAttributeModifiers getAttributeModifiers() {
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY))).build();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    /** The name, the item's own lines, then ItemTooltipEvent: a tooltip as it is built for a player. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        // Only the name and the item's own lines come before the event here; Minecraft also adds
        // enchantment, attribute and advanced-flag lines.
        if (!isEmpty()) item.appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares the raw items, so two empty stacks of different items differ in this stub,
        // while Minecraft counts all empty stacks alike.
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    @Override public String toString() { return getCount() + " " + item; }
}
