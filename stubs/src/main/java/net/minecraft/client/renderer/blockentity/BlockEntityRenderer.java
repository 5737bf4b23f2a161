// Stand-in for Minecraft's BlockEntityRenderer (host, not available here): draws a block entity; drawing does nothing here.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    default boolean shouldRenderOffScreen(T entity) { return false; }

    /** Drawn only within 64 blocks of the camera. */
    default boolean shouldRender(T entity, net.minecraft.world.phys.Vec3 camera) {
        return net.minecraft.world.phys.Vec3.atCenterOf(entity.getBlockPos()).closerThan(camera, 64);
    }
}
