// Stand-in for Minecraft's DataComponents (host, not available here): the components this project reads and writes.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

/**
 * Each type here is a record equal to any other of the same name, where Minecraft's are registered
 * objects compared by identity.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("minecraft:damage");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("minecraft:max_damage");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("minecraft:max_stack_size");

    public static final DataComponentType<net.minecraft.world.item.component.Unbreakable> UNBREAKABLE = new DataComponentType<>("minecraft:unbreakable");
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("minecraft:attribute_modifiers");

    private DataComponents() {}
}
