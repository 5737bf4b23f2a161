/*
 * Replaces the drawing of plain Button widgets while the title screen is open, using flat filled
 * boxes with trim lines and a recoloured label. Every other widget or screen falls through to the
 * normal rendering.
 */
package ru.zentedex.theme.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.theme.ShoreScene;

@Mixin(AbstractButton.class)
abstract class MenuButtonMixin extends AbstractWidget {
    protected MenuButtonMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void zenteDex$button(GuiGraphics g, int mouseX, int mouseY, float tick, CallbackInfo ci) {
        // Returning without cancelling leaves vanilla rendering in place.
        if (!(Minecraft.getInstance().screen instanceof TitleScreen) || !((Object) this instanceof Button)) return;

        // Inactive buttons never take the hover colours, even when hovered.
        boolean hot = active && isHoveredOrFocused();
        int fill = hot ? 0x405438 : 0x61794B;
        int trim = hot ? 0xF4EDDE : 0xDCCBA6;
        int label = active ? 0xF4EDDE : 0xDCCBA6;
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();

        // These two overlapping fills, one inset 2 px horizontally and the other vertically, leave
        // 2 px notched corners. For w=200, h=20 they cover columns 2–198 at full height and rows
        // 2–18 at full width.
        g.fill(x + 2, y, x + w - 2, y + h, ShoreScene.color(fill, alpha));
        g.fill(x, y + 2, x + w, y + h - 2, ShoreScene.color(fill, alpha));
        g.fill(x + 2, y, x + w - 2, y + 1, ShoreScene.color(trim, alpha));
        // The bottom trim is drawn at 55% of the widget alpha.
        g.fill(x + 2, y + h - 1, x + w - 2, y + h, ShoreScene.color(trim, alpha * 0.55f));
        ((AbstractButton) (Object) this).renderString(g, Minecraft.getInstance().font, ShoreScene.color(label, alpha));
        // Cancelling skips the vanilla sprite and label, so the button is not drawn twice.
        ci.cancel();
    }
}
