/*
 * Paints the themed panorama and title inside the resource-reload overlay, just before its render
 * call disables depth testing. The shadowed fade timestamps drive one alpha, so the scene fades in
 * and out with the overlay.
 */
package ru.zentedex.theme.mixin;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.theme.ShoreScene;

@Mixin(LoadingOverlay.class)
abstract class LoadingOverlayMixin {
    @Shadow private long fadeOutStart;
    @Shadow private long fadeInStart;

    @Inject(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;disableDepthTest()V"))
    private void zenteDex$reloadBackground(GuiGraphics graphics, int mouseX, int mouseY, float tick, CallbackInfo ci) {
        long now = Util.getMillis();
        // Fade-out keeps alpha at 1 for the first second, then drops it to 0 over the next (1500
        // ms gives 0.5). Fade-in ramps over 500 ms (250 ms gives 0.5). If neither timer is set,
        // alpha is 1.
        float alpha = fadeOutStart >= 0 ? 1.0F - Mth.clamp((now - fadeOutStart) / 1000.0F - 1.0F, 0.0F, 1f)
                : fadeInStart >= 0 ? Mth.clamp((now - fadeInStart) / 500.0F, 0.0F, 1f) : 1.0F;
        ShoreScene.panorama(graphics, graphics.guiWidth(), graphics.guiHeight(), alpha);
        // Title height is a ninth of the GUI height, with a floor of 10 (270 gives 30).
        ShoreScene.title(graphics, graphics.guiWidth(), Math.max(10, graphics.guiHeight() / 9), alpha);
        // Submits the batched scene now, so it is drawn before the overlay's remaining drawing.
        graphics.flush();
    }
}
