// Stand-in for Minecraft's VillagerModel (host, not available here): the villager's model; drawing does nothing here.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends EntityModel<T> {
    /**
     * root is ignored here, unlike the game's.
     */
    public VillagerModel(ModelPart root) {}
}
