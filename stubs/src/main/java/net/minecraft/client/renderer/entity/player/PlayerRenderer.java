// Stand-in for Minecraft's PlayerRenderer (host, not available here): draws players of one skin model with its layers.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Adds no layers here, unlike the game's.
        super(context, new PlayerModel<>(root(), slim), 0.5f);
    }

    private static ModelPart root() { return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0), 0), 64, 64).bakeRoot(); }

    /**
     * Always the default wide skin; the game's returns the player's own skin.
     */
    @Override public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"); }
}
