// Stand-in for Minecraft's HumanoidModel (host, not available here): the head, body, arms and legs of a humanoid's
// model, each shown or hidden; drawing does nothing here.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /**
     * The deformation and y offset are ignored here, and each part gets no cubes and a zero pose;
     * the game's builds the head, body, arm and leg boxes, grown and offset by them.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        for (String part : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
            mesh.getRoot().addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg)) part.visible = visible;
    }

    /** Would copy the pose (swing, crouch, part rotations) onto the other model; the stand-in's parts have no pose. */
    public void copyPropertiesTo(HumanoidModel<T> model) {}

    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {}
}
