// Stand-in for Minecraft's ModelPart (host, not available here): a baked model part; drawing does nothing here.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    private final Map<String, ModelPart> children;
    public boolean visible = true;
    public float z;

    public ModelPart() { this(Map.of()); }

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Moves the pose to this part's pivot, in sixteenths of a block (the stand-in's parts are not rotated). */
    public void translateAndRotate(com.mojang.blaze3d.vertex.PoseStack pose) { pose.translate(0, 0, z / 16.0F); }
}
