// Stand-in for Minecraft's MultiBufferSource (host, not available here): where rendering writes; drawing does nothing here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type);
}
