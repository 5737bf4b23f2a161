// Stand-in for Minecraft's RenderShape (host, not available here): how a block is drawn; drawing does nothing here.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
