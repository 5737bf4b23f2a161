// Stand-in for Mojang's VertexConsumer (host, not available here): where a model's vertices go; drawing does nothing here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
