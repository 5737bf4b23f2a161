/*
 * Swaps the level-receiving screen's background for the shared themed loading background.
 */
package ru.zentedex.theme.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.theme.ShoreScene;

@Mixin(ReceivingLevelScreen.class)
abstract class ReceivingLevelScreenMixin {
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void zenteDex$background(GuiGraphics graphics, int mouseX, int mouseY, float tick, CallbackInfo ci) {
        ShoreScene.loadingBackground(graphics, graphics.guiWidth(), graphics.guiHeight());
        // Cancelling at the head stops the vanilla background from ever being drawn, so it cannot
        // paint over the themed one.
        ci.cancel();
    }
}
