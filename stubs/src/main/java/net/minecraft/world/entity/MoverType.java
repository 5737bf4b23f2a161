// Stand-in for Minecraft's MoverType (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public enum MoverType { SELF }
