/*
 * Stops a Create contraption from being assembled when a block it would take lies where a machine
 * at the contraption's anchor may not touch blocks. The hook runs at the start of every moveBlock
 * call and checks the block at the head of the frontier queue. When the check fails, it throws
 * AssemblyException with a message naming that block, which aborts the whole assembly.
 */
package ru.zentedex.claims.mixin;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zentedex.claims.Protection;

/**
 * Сборка контрапшена обходит блоки через moveBlock. Если очередной блок в чужом привате —
 * валим сборку через AssemblyException. Проверка от anchor (где контроллер контрапшена).
 */
@Mixin(Contraption.class)
public abstract class ContraptionAssemblyMixin {

    @Inject(method = "moveBlock", at = @At("HEAD"))
    private void zentedex$claims(Level level, Direction forcedDirection,
                                    Queue<BlockPos> frontier, Set<BlockPos> visited,
                                    CallbackInfoReturnable<Boolean> cir) throws AssemblyException {
        // peek reads without removing, so the original moveBlock still finds the same block at the
        // head. An empty queue gives null, and the check is skipped.
        BlockPos pos = frontier.peek();
        BlockPos anchor = ((Contraption) (Object) this).anchor;
        if (pos != null && anchor != null && !Protection.machineMay(level, anchor, pos)) {
            // Throwing here ends the assembly of every block, not just this one, because the
            // exception leaves moveBlock.
            throw new AssemblyException(Component.literal(
                    "Блок " + pos.toShortString() + " в чужом привате: его нельзя сдвинуть"));
        }
    }
}
