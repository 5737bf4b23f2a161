// Stand-in for Minecraft's EntityRenderDispatcher (host, not available here): draws an entity with its type's
// renderer, made from the registered provider on first use; drawing does nothing here.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        EntityRenderer<E> renderer = (EntityRenderer<E>) renderers.computeIfAbsent(entity.getType(),
                type -> EntityRenderers.PROVIDERS.get(type).create(new EntityRendererProvider.Context()));
        // No shadow, fire or hitbox is drawn here, unlike the game's.
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }

    /** The stand-in's levels have no light engine: everything is lit fully. */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) { return 0xF000F0; }
}
