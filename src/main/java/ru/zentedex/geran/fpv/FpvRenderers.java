/*
 * Registers the client renderers for the drone and mine entities and draws both from item models
 * placed in the entity's own frame. The drone renderer builds one nested pose: the body is scaled
 * from the type's width and height, then rotors are placed on a circle, an optional camera is
 * added, and carried munitions are laid out. Each part is pushed and popped so its offsets don't
 * leak into the next. The shared item helper draws every part, and drones for which
 * FpvClient.controlled reports true are not drawn.
 */
package ru.zentedex.geran.fpv;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "zentedex_geran", bus = EventBusSubscriber.Bus.MOD)
public final class FpvRenderers {
	@SubscribeEvent
	public static void register(final EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(FpvModule.ENTITY.get(), DroneRenderer::new);
		event.registerEntityRenderer(FpvModule.MINE_ENTITY.get(), MineRenderer::new);
	}

	/**
	 * Draws the stack in the FIXED display context with no overlay tint, passing the entity id as
	 * the model seed so any random model variation stays the same from frame to frame.
	 */
	static void item(final ItemStack stack, final Entity entity, final PoseStack pose, final MultiBufferSource buffers, final int light) {
		Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), entity.getId());
	}

	final static class DroneRenderer extends EntityRenderer<FpvDrone> {
		DroneRenderer(final EntityRendererProvider.Context context) {
			super(context);
			// The shadow radius is the same for every drone type, however large the scaled model
			// is.
			shadowRadius = 0.3F;
		}

		@Override
		public ResourceLocation getTextureLocation(final FpvDrone entity) {
			// The block atlas is returned only to satisfy the renderer contract, because render
			// draws through item models.
			return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
		}

		@Override
		public void render(final FpvDrone drone, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffers, final int light) {
			// Returning here also skips super.render, so extras such as the name tag are not drawn
			// for this drone either.
			if (FpvClient.controlled(drone.getId())) {
				return;
			}
			pose.pushPose();
			// Lifts the origin to half the type's height so the following rotations pivot around
			// the body's middle and not its base.
			pose.translate(0.0D, drone.type().height * 0.5D, 0.0D);
			// rotLerp turns along the shortest arc between last tick's yaw and the current one, so
			// with yRotO 350, yRot 10 and partial 0.5 it gives 0 and the body turns 180 degrees,
			// not 180 minus 180.
			pose.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partial, drone.yRotO, drone.getYRot())));
			pose.mulPose(Axis.XP.rotationDegrees(-drone.getXRot()));
			// Every later part is nested under this scale, so rotor, camera and ammo offsets grow
			// with the body. KOLIBRI gives 1.25 / 1.35 ≈ 0.93 across and 0.45 / 0.5 = 0.9
			// vertically, while BABA_YAGA uses the 0.8 divisor and gets 1.8 / 0.8 = 2.25.
			final float scale = drone.type().width / 1.35F;
			pose.scale(scale, drone.type().height / (drone.type().bomber() ? 0.8F : 0.5F), scale);
			item(FpvModule.droneItem(drone.type()), drone, pose, buffers, light);
			for (int rotor = 0; rotor < drone.type().motors; rotor++) {
				// Rotors are spaced evenly and shifted a quarter of pi, so four motors sit at 45,
				// 135, 225 and 315 degrees. Their radius is 8/16 for MAVIC and 9/16 for every
				// other type.
				final double angle = Math.PI * 2.0D * rotor / drone.type().motors + Math.PI / 4.0D;
				pose.pushPose();
				pose.translate(Math.sin(angle) * (drone.type() == FpvType.MAVIC ? 8.0D : 9.0D) / 16.0D, 0.0625D, Math.cos(angle) * (drone.type() == FpvType.MAVIC ? 8.0D : 9.0D) / 16.0D);
				// Rotors only spin while flying, at 72 degrees per tick (one turn every 5 ticks),
				// and even and odd rotors turn in opposite directions.
				if (drone.flying()) {
					pose.mulPose(Axis.YP.rotationDegrees((drone.tickCount + partial) * 72.0F * (rotor % 2 == 0 ? 1.0F : -1.0F)));
				}
				pose.scale(0.28F, 0.28F, 0.28F);
				item(new ItemStack(drone.type().fpv() ? FpvModule.ROTOR.get() : FpvModule.ROTOR_LARGE.get()), drone, pose, buffers, light);
				pose.popPose();
			}
			// Only non-fpv types (the bombers and MAVIC) get a camera. Its yaw is given relative
			// to the already rotated body, so the net turn is 180 minus cameraYaw.
			if (!drone.type().fpv()) {
				pose.pushPose();
				pose.translate(0.0D, -0.2D, 0.0D);
				pose.mulPose(Axis.YP.rotationDegrees(drone.getYRot() - drone.cameraYaw()));
				pose.mulPose(Axis.XP.rotationDegrees(-drone.cameraPitch()));
				pose.scale(0.18F, 0.18F, 0.18F);
				item(new ItemStack(FpvModule.CAMERA.get()), drone, pose, buffers, light);
				pose.popPose();
			}
			if (drone.ammo() > 0) {
				for (int index = 0; index < drone.ammo(); index++) {
					pose.pushPose();
					// Bomber mines sit in rows four wide: index % 4 gives x offsets from -0.225 to
					// 0.225, and index / 4 (integer division) gives rows at z = -0.11 and 0.11.
					// Charges on other types all share one spot under the body.
					pose.translate(drone.type().bomber() ? (index % 4 - 1.5D) * 0.15D : 0.0D, -0.18D, drone.type().bomber() ? (index / 4 - 0.5D) * 0.22D : 0.0D);
					pose.scale(0.16F, 0.16F, 0.16F);
					item(new ItemStack(drone.type().bomber() ? FpvModule.MINE.get() : FpvModule.CHARGE.get()), drone, pose, buffers, light);
					pose.popPose();
				}
			}
			// This pop must match the push before it, so super.render draws with the caller's
			// pose.
			pose.popPose();
			super.render(drone, yaw, partial, pose, buffers, light);
		}
	}

	final static class MineRenderer extends EntityRenderer<FpvMine> {
		MineRenderer(final EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public ResourceLocation getTextureLocation(final FpvMine entity) {
			return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
		}

		@Override
		public void render(final FpvMine mine, final float yaw, final float partial, final PoseStack pose, final MultiBufferSource buffers, final int light) {
			pose.pushPose();
			// The mine is drawn squashed to half width with no rotation, so it ignores the
			// entity's yaw.
			pose.scale(0.5F, 0.8F, 0.5F);
			item(new ItemStack(FpvModule.MINE.get()), mine, pose, buffers, light);
			pose.popPose();
			super.render(mine, yaw, partial, pose, buffers, light);
		}
	}
}
