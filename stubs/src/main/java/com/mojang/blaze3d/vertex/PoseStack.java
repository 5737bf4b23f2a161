// Stand-in for Mojang's PoseStack (host, not available here): a stack of transform matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
    public void popPose() { stack.pop(); }
    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void mulPose(Quaternionf rotation) { stack.peek().rotate(rotation); }
    /**
     * Minecraft's Pose also carries a normal matrix; here each call wraps the live top matrix in a
     * new record, and scale or rotate never updates any normals.
     */
    public Pose last() { return new Pose(stack.peek()); }

    /** The top transform, as vertices are placed with it. */
    public record Pose(Matrix4f pose) {}
}
