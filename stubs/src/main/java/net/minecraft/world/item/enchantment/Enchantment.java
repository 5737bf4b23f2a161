// Stand-in for Minecraft's Enchantment (host, not available here): an entry of the data-driven enchantment registry.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
