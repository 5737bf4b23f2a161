// Stand-in for Minecraft's OwnableEntity (host, not available here): an entity a player may own, like a tamed wolf.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
}
