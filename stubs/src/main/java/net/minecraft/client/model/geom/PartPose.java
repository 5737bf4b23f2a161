// Stand-in for Minecraft's PartPose (host, not available here): a part's offset and rotation.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0, 0, 0, 0, 0, 0);
}
