// Stand-in for Minecraft's PathNavigation (host, not available here): walks the mob straight to its target, at its
// movement speed times the given speed a tick; obstacles are not pathed around.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here; Minecraft returns false when it finds no path.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    public void stop() { target = null; }

    /** Host side: one tick of walking. */
    public void tick() {
        if (target == null) return;
        Vec3 way = target.subtract(mob.position());
        double step = mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue() * speed;
        Vec3 to = way.length() <= step ? target : mob.position().add(way.scale(step / way.length()));
        mob.setPos(to.x, to.y, to.z);
        if (to == target) stop();
    }
}
