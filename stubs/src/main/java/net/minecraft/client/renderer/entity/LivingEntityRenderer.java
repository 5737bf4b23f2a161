// Stand-in for Minecraft's LivingEntityRenderer (host, not available here): draws a living entity with its model.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    /** Host side: the layers drawn over the model, in order. */
    public final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    @Override public M getModel() { return model; }

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        // shadowRadius is dropped here, unlike the game's.
        super(context);
        this.model = model;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    /** The model draws nothing here; the layers are drawn over it in order. */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        scale(entity, pose, partialTick);
        // Limb swing, its amount and head yaw reach the layers as 0 here; the game's computes
        // them.
        for (RenderLayer<T, M> layer : layers)
            layer.render(pose, buffers, light, entity, 0, 0, partialTick, entity.tickCount + partialTick, 0, entity.getXRot());
        pose.popPose();
    }
}
