// Stand-in for Minecraft's ItemStack (host, not available here): an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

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

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? null : item; }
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
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<T> type) { return (T) components.remove(type); }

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

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    @Override public String toString() { return getCount() + " " + item; }
}
