/*
 * A client-side renderer that draws the apparition as a player model without its hat layer,
 * textured with the default wide skin, plus two glowing white eye quads on the face. It is
 * registered for the apparition entity type when renderers are registered on the mod bus. The eye
 * layer takes on the head's transform and then emits one full-bright quad per eye through the eyes
 * render type.
 */
package ru.zentedex.herobrine;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = HerobrineMod.ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ApparitionRenderer extends MobRenderer<Apparition, PlayerModel<Apparition>> {
	private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace(
			"textures/entity/player/wide/steve.png");
	private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

	public ApparitionRenderer(EntityRendererProvider.Context context) {
		// The false selects the wide-arm model to match the skin, and the 0.0F shadow radius means
		// no shadow is drawn.
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.0F);
		model.hat.visible = false;
		addLayer(new RenderLayer<>(this) {
			@Override
			public void render(
					PoseStack pose,
					MultiBufferSource buffers,
					int light,
					Apparition entity,
					float walk,
					float speed,
					float partial,
					float age,
					float yaw,
					float pitch
			) {
				// Pushing and popping keeps the head transform from leaking into later layers, and
				// translateAndRotate makes the eyes turn with the head.
				pose.pushPose();
				getParentModel().head.translateAndRotate(pose);
				VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(WHITE));
				// The left eye spans x from -0.1875 to -0.0625 and the right from 0.0625 to
				// 0.1875, so each is 0.125 wide with a 0.125 gap centred on the face.
				eye(consumer, pose.last(), -0.1875F, -0.0625F);
				eye(consumer, pose.last(), 0.0625F, 0.1875F);
				pose.popPose();
			}
		});
	}

	private static void eye(
			VertexConsumer consumer,
			PoseStack.Pose pose,
			float left,
			float right
	) {
		float low = -0.3125F;
		float high = -0.25F;
		// The head cube's front face is at z -0.25, so this places the quad just in front of the
		// skin and avoids z-fighting.
		float z = -0.25125F;
		vertex(consumer, pose, left, low, z, 0, 0);
		vertex(consumer, pose, left, high, z, 0, 1);
		vertex(consumer, pose, right, high, z, 1, 1);
		vertex(consumer, pose, right, low, z, 1, 0);
	}

	private static void vertex(
			VertexConsumer consumer,
			PoseStack.Pose pose,
			float x,
			float y,
			float z,
			float u,
			float v
	) {
		consumer.addVertex(pose, x, y, z)
				.setColor(255, 255, 255, 255)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0)
				.setNormal(pose, 0, 0, -1);
	}

	@Override
	public ResourceLocation getTextureLocation(Apparition entity) {
		return SKIN;
	}

	@SubscribeEvent
	public static void register(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(HerobrineMod.APPARITION.get(), ApparitionRenderer::new);
	}
}
