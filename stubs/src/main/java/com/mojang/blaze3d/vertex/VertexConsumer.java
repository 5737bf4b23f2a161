// Stand-in for Mojang's VertexConsumer (host, not available here): where a model's vertices go; drawing does nothing here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }
    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
