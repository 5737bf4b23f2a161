// Stand-in for Minecraft's ClampedItemPropertyFunction (host, not available here): an item model property of a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

    /** The value the item model reads, held within 0..1. */
    default float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return Math.max(0, Math.min(1, unclampedCall(stack, level, entity, seed)));
    }
}
