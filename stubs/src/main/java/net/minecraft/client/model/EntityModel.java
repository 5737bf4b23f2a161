// Stand-in for Minecraft's EntityModel (host, not available here): an entity's model; drawing does nothing here.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * No abstract methods here, unlike the game's.
 */
public abstract class EntityModel<T extends Entity> {
}
