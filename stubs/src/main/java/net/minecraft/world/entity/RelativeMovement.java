// Stand-in for Minecraft's RelativeMovement (host, not available here): the project names none of its values.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
