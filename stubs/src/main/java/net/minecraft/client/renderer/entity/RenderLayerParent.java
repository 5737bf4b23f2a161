// Stand-in for Minecraft's RenderLayerParent (host, not available here): a renderer that draws layers over its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
