// Stand-in for Minecraft's ModelLayers (host, not available here): the vanilla model layers this project uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("villager"), "main");
}
