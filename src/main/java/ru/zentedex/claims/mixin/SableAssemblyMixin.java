/*
 * Cancels assembly of a Sable sub-level before it starts when any block to be assembled fails
 * Protection.machineMay checked from the controller position. The hook runs at the head of
 * assembleBlocks and walks the block list in order. The first forbidden block ends the loop and
 * makes the method return null without running its own body.
 */
package ru.zentedex.claims.mixin;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zentedex.claims.Protection;

/**
 * Отменяет сборку подуровня Sable, если хоть один из собираемых блоков лежит там, где машине
 * от controller'а трогать блоки нельзя.
 */
@Mixin(SubLevelAssemblyHelper.class)
public abstract class SableAssemblyMixin {

    @Inject(method = "assembleBlocks", at = @At("HEAD"), cancellable = true)
    private static void zentedex$claims(ServerLevel level, BlockPos controller,
                                           Iterable<BlockPos> blocks, BoundingBox3ic bounds,
                                           CallbackInfoReturnable<ServerSubLevel> cir) {
        // An empty block list passes every check, so assembly goes ahead unchanged.
        for (BlockPos pos : blocks) {
            if (!Protection.machineMay(level, controller, pos)) {
                // Setting a return value on this cancellable injection skips the original method,
                // so nothing is assembled and the caller receives null.
                cir.setReturnValue(null);
                return;
            }
        }
    }
}
