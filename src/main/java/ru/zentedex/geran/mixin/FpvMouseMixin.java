/*
 * Sends every entity's mouse-look turn through FpvClient.turn first; when that returns true, the
 * vanilla rotation from dx and dy is skipped.
 */
package ru.zentedex.geran.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.geran.fpv.FpvClient;

@Mixin(Entity.class)
public abstract class FpvMouseMixin {
    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void fpvTurn(double dx, double dy, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not an Entity at compile time.
        if (FpvClient.turn((Entity)(Object)this, dx, dy)) ci.cancel();
    }
}
