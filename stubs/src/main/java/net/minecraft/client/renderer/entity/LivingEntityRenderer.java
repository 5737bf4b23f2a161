// Stand-in for Minecraft's LivingEntityRenderer (host, not available here): draws a living entity with its model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}
}
