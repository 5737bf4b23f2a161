// Stand-in for Minecraft's PartDefinition (host, not available here): a model part and its named children, before baking.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    /**
     * The cubes and pose are dropped here, so baked parts have neither; the game's keeps both for
     * baking.
     */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition();
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) { return children.get(name); }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        return new ModelPart(baked);
    }
}
