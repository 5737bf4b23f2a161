/*
 * Stops the local player's body from reporting its own movement to the server while FPV control is
 * active, and calls FpvClient.holdBody at set points in each tick.
 */
package ru.zentedex.geran.mixin;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.geran.fpv.FpvClient;

@Mixin(LocalPlayer.class)
public abstract class FpvLocalPlayerMixin {
    /**
     * Cancelling at HEAD skips the whole position and rotation send while FpvClient.active() is
     * true; holdBody runs just before the cancel.
     */
    @Inject(method = "sendPosition", at = @At("HEAD"), cancellable = true)
    private void fpvNoBodyPackets(CallbackInfo ci) { if (FpvClient.active()) { FpvClient.holdBody(); ci.cancel(); } }
    /**
     * Runs at the end of every tick whether or not FPV is active, so any handling of the inactive
     * case lies inside holdBody.
     */
    @Inject(method = "tick", at = @At("TAIL")) private void fpvKeepBody(CallbackInfo ci) { FpvClient.holdBody(); }
}
