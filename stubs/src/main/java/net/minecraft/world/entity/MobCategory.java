// Stand-in for Minecraft's MobCategory (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
