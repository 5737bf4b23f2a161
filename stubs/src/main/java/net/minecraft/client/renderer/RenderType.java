// Stand-in for Minecraft's RenderType (host, not available here): how a texture is drawn; drawing does nothing here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /** Full-bright, as eyes and glowing overlays are drawn. */
    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
}
