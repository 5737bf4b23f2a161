// Stand-in for Minecraft's MobSpawnType (host, not available here): how a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, SPAWNER, TRIAL_SPAWNER, COMMAND }
