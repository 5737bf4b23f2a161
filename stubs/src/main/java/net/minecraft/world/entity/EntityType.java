// Stand-in for Minecraft's EntityType (host, not available here): only what this project calls.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>();
}
