// Stand-in for Minecraft's Pose (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public enum Pose { STANDING }
