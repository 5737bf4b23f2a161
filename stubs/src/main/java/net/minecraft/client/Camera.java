// Stand-in for Minecraft's Camera (host, not available here): where the frame is seen from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    /** Host side: a camera at this position, as the game sets it up each frame. */
    public Camera(Vec3 position) { this.position = position; }

    /**
     * Never changes here, where the game reuses one camera and moves it.
     */
    public Vec3 getPosition() { return position; }
}
