// Stand-in for NeoForge's ViewportEvent (host, not available here): the field of view and camera angles of a frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * These events carry only the view values here, while NeoForge's also give the renderer, camera
 * and partial tick.
 */
public abstract class ViewportEvent extends Event {
    public static class ComputeFov extends ViewportEvent {
        private double fov;

        public ComputeFov(double fov) { this.fov = fov; }

        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(float yaw, float pitch, float roll) { this.yaw = yaw; this.pitch = pitch; this.roll = roll; }

        public float getYaw() { return yaw; }
        public float getPitch() { return pitch; }
        public float getRoll() { return roll; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public void setRoll(float roll) { this.roll = roll; }
    }
}
