/*
 * Makes the claims Protection handlers stand aside for drone-related events. Each injection runs
 * at a handler's head and, when its condition matches, cancels it so none of its claim checks run;
 * otherwise the handler runs unchanged. remap is false throughout because Protection's method
 * names are not game names that need remapping.
 */
package ru.zentedex.geran.mixin;

import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zentedex.claims.Protection;
import ru.zentedex.geran.GeranDamageScope;
import ru.zentedex.geran.GeranDrone;
import ru.zentedex.geran.fpv.FpvDrone;

@Mixin(value = Protection.class, remap = false)
public final class GeranClaimsMixin {
    /**
     * Skipped for any victim while GeranDamageScope is active, and for either drone type at any
     * time.
     */
    @Inject(method = "onDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void geranDamage(LivingIncomingDamageEvent e, CallbackInfo ci) { if (GeranDamageScope.active() || e.getEntity() instanceof GeranDrone || e.getEntity() instanceof FpvDrone) ci.cancel(); }
    @Inject(method = "onAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private static void geranAttack(AttackEntityEvent e, CallbackInfo ci) { if (e.getTarget() instanceof GeranDrone || e.getTarget() instanceof FpvDrone) ci.cancel(); }
    /**
     * Only entity hits match the pattern, so block impacts still reach the claim check.
     */
    @Inject(method = "onProjectile", at = @At("HEAD"), cancellable = true, remap = false)
    private static void geranProjectile(ProjectileImpactEvent e, CallbackInfo ci) { if (e.getRayTraceResult() instanceof EntityHitResult h && (h.getEntity() instanceof GeranDrone || h.getEntity() instanceof FpvDrone)) ci.cancel(); }
    /**
     * Exempt only inside an active damage scope; other explosions keep normal claim handling.
     */
    @Inject(method = "onExplosion", at = @At("HEAD"), cancellable = true, remap = false)
    private static void geranExplosion(ExplosionEvent.Detonate e, CallbackInfo ci) { if (GeranDamageScope.active()) ci.cancel(); }
}
