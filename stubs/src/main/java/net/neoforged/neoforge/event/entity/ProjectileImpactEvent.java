// Stand-in for NeoForge's ProjectileImpactEvent (host, not available here): only what this project calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    private final HitResult ray;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
    }

    public Projectile getProjectile() { return (Projectile) getEntity(); }
    public HitResult getRayTraceResult() { return ray; }
}
