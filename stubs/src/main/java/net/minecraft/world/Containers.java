// Stand-in for Minecraft's Containers (host, not available here): drops stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Spawns one entity with the whole stack at the exact point, while Minecraft splits and
        // scatters it randomly.
        if (!stack.isEmpty()) level.addFreshEntity(new ItemEntity(level, x, y, z, stack.split(stack.getCount())));
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
    }

    private Containers() {}
}
