// Stand-in for Minecraft's EquipmentSlotGroup (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup { MAINHAND }
