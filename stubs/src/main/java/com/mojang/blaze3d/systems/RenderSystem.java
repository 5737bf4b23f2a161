// Stand-in for Mojang's RenderSystem (host, not available here): GL state, which does nothing here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void disableDepthTest() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
