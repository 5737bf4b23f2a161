// Stand-in for Minecraft's MeshDefinition (host, not available here): a model's part tree, before baking.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition();

    public PartDefinition getRoot() { return root; }
}
