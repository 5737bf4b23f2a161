// Stand-in for Minecraft's EntityRendererProvider (host, not available here): makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /** Bakes the vanilla player layer's parts; other layers bake to a part without children here. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return layer.equals(ModelLayers.PLAYER) ? LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0), 0), 64, 64).bakeRoot() : new ModelPart();
        }
    }
}
