// Stand-in for Minecraft's Fluid (host, not available here): only its type is used.
package net.minecraft.world.level.material;

public abstract class Fluid {}
