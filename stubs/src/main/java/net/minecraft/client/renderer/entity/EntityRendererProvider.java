// Stand-in for Minecraft's EntityRendererProvider (host, not available here): makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
    }
}
