// Stand-in for Minecraft's MultiBufferSource (host, not available here): where rendering writes; drawing does nothing here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type);

    /**
     * The builder is ignored here.
     */
    static BufferSource immediate(com.mojang.blaze3d.vertex.ByteBufferBuilder builder) { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        @Override public com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type) { return new com.mojang.blaze3d.vertex.VertexConsumer() {}; }
        public void endBatch() {}
    }
}
