/*
 * Runs a TNT-style explosion at the drone, 0.15 blocks above its position and on the server only,
 * inside a damage scope opened with the drone's UUID and closed right after.
 */
package ru.zentedex.geran.fpv;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import ru.zentedex.geran.GeranDamageScope;

public final class FpvBlast {
    public static void explode(Entity drone, float power) {
        if (drone.level().isClientSide) return;
        try (GeranDamageScope ignored = new GeranDamageScope(drone.getUUID())) {
            drone.level().explode(drone, drone.getX(), drone.getY() + 0.15, drone.getZ(),
                    power, Level.ExplosionInteraction.TNT);
        }
    }

    private FpvBlast() {
    }
}
