/*
 * Serves as the pilot's camera: an invisible armor stand without gravity. point() writes the same
 * angles into the current and previous rotation fields, so frames never blend between old and new
 * angles, and the view getters return the stored look angles whatever the partial tick.
 */
package ru.zentedex.geran.fpv;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

/** Невидимая точка обзора пилота. */
public final class FpvCameraEntity extends ArmorStand {
    private float lookYaw;
    private float lookPitch;

    public FpvCameraEntity(Level level) {
        super(EntityType.ARMOR_STAND, level);
        setInvisible(true);
        setNoGravity(true);
    }

    public void point(float yaw, float pitch) {
        lookYaw = yaw;
        lookPitch = pitch;
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
        yHeadRotO = yaw;
        yRotO = yaw;
        xRotO = pitch;
    }

    @Override public float getViewYRot(float partial) { return lookYaw; }
    @Override public float getViewXRot(float partial) { return lookPitch; }
}
