// Stand-in for Minecraft's ModelLayerLocation (host, not available here): names a model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
