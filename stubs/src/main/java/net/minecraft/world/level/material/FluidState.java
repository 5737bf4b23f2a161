// Stand-in for Minecraft's FluidState (host, not available here): whether a block holds fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
