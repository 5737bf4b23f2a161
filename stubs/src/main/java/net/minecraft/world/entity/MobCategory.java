// Stand-in for Minecraft's MobCategory (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC }
