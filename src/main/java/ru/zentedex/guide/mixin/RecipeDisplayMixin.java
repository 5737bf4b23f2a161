/*
 * Hooks the end of EMI's RecipeDisplay.getWidgets and passes the finished widget group, with the
 * display's recipe, to GuidePlugin.decorate.
 */
package ru.zentedex.guide.mixin;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.screen.RecipeDisplay;
import dev.emi.emi.screen.WidgetGroup;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zentedex.guide.GuidePlugin;

@Mixin(value = RecipeDisplay.class, remap = false)
public abstract class RecipeDisplayMixin {
    /**
     * Shadowed so the injected method can read which recipe the returned group was built for.
     */
    @Shadow
    @Final
    public EmiRecipe recipe;

    // Lets the guide add its own widgets to the group built for this recipe
    @Inject(method = "getWidgets(IIII)Ldev/emi/emi/screen/WidgetGroup;", at = @At("RETURN"), remap = false)
    private void zentedexGuide(int x, int y, int width, int height, CallbackInfoReturnable<WidgetGroup> returnable) {
        // Decoration is skipped when either value is null, so decorate never receives null.
        if (recipe != null && returnable.getReturnValue() != null) {
            // Casting to WidgetHolder throws if the group does not implement it.
            GuidePlugin.decorate(recipe, (WidgetHolder) returnable.getReturnValue());
        }
    }
}
