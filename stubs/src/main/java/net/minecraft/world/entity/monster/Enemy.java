// Stand-in for Minecraft's Enemy marker (host, not available here).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
