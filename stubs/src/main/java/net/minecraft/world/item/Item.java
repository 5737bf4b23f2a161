// Stand-in for Minecraft's Item (host, not available here): properties and the hooks this project overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));
        public boolean fireResistant;

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_STACK_SIZE, 1);
            component(DataComponents.DAMAGE, 0);
            return component(DataComponents.MAX_DAMAGE, max);
        }

        public Properties fireResistant() { fireResistant = true; return this; }
    }
}
