package ru.zentedex.claims.mixin;

import dev.ryanhcode.offroad.handlers.server.MultiMiningServerManager;
import dev.ryanhcode.offroad.handlers.server.MultiMiningSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zentedex.claims.Protection;

/**
 * Не даёт буру Offroad добывать блоки в чужом привате: позиция не принимается, если машине
 * с её места нельзя трогать этот блок.
 */
@Mixin(MultiMiningServerManager.class)
public abstract class BoreheadMixin {

    /**
     * This runs at HEAD, so returning false rejects the position before the manager stores or
     * refreshes it.
     */
    @Inject(method = "addOrRefreshPos", at = @At("HEAD"), cancellable = true)
    private static void zentedex$claims(Level level, BlockPos pos, MultiMiningSupplier supplier,
                                           CallbackInfoReturnable<Boolean> cir) {
        BlockPos from = supplier.getLocation();
        // With no known drill location there is nothing to check against, and the position is let
        // through.
        if (from == null) return;
        if (!Protection.machineMay(level, from, pos)) cir.setReturnValue(false);
    }
}
