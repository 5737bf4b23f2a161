/*
 * Registers, on the client only, the renderers for the drone entity and for a drone held on a
 * launch stand, and plays the drone's looping engine sound. Both renderers draw the variant's item
 * model, scaled by FlightRules.span. start layers three slightly detuned loops, and each loop
 * tracks the drone's position until the drone is removed, leaves the client's current level, or is
 * downed.
 */
package ru.zentedex.geran;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "zentedex_geran", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DroneClient {
    /**
     * Called once on the mod event bus during client setup.
     */
    @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeranMod.DRONE.get(), Renderer::new);
        event.registerBlockEntityRenderer(GeranMod.STAND_ENTITY.get(), StandRenderer::new);
    }
    /**
     * Variants 2 to 4 map to their own items, and any other value, including 0, falls back to
     * GERAN1.
     */
    static ItemStack item(int variant) {
        return new ItemStack(switch (variant) { case 2 -> GeranMod.GERAN2.get();
            case 3 -> GeranMod.GERAN3.get(); case 4 -> GeranMod.GERAN4.get(); default -> GeranMod.GERAN1.get(); });
    }
    /**
     * Three loops at pitch offsets -0.025, 0 and +0.025 play together for a thicker engine note,
     * and each one stops itself.
     */
    public static void start(GeranDrone drone) {
        Minecraft.getInstance().getSoundManager().play(new Motor(drone, 0f));
        Minecraft.getInstance().getSoundManager().play(new Motor(drone, -.025f));
        Minecraft.getInstance().getSoundManager().play(new Motor(drone, .025f));
    }
    static final class Motor extends AbstractTickableSoundInstance {
        final GeranDrone drone;
        Motor(GeranDrone drone, float detune) {
            // Variant 4 builds a variable-range event from the "jet_motor" id, and every other
            // variant uses the registered MOTOR sound.
            super(drone.variant() == 4 ? SoundEvent.createVariableRangeEvent(GeranMod.id("jet_motor")) : GeranMod.MOTOR.get(),
                SoundSource.NEUTRAL, RandomSource.create());
            // Base pitch rises by .05 per variant, so the middle loop sits at .9 for variant 1 and
            // 1.05 for variant 4.
            this.drone = drone; looping = true; delay = 0; volume = 4f; pitch = .85f + drone.variant() * .05f + detune;
            x = drone.getX(); y = drone.getY(); z = drone.getZ();
        }
        @Override public void tick() {
            // Stops when the drone is gone, in another level than the client's, or downed;
            // otherwise the sound follows the drone each tick.
            if (drone.isRemoved() || Minecraft.getInstance().level != drone.level() || drone.downed()) stop();
            else { x = drone.getX(); y = drone.getY(); z = drone.getZ(); }
        }
    }
    static final class Renderer extends EntityRenderer<GeranDrone> {
        Renderer(EntityRendererProvider.Context ctx) { super(ctx); shadowRadius = .6f; }
        @Override public void render(GeranDrone entity, float yaw, float partial, PoseStack stack,
                MultiBufferSource buffers, int light) {
            stack.pushPose(); stack.translate(0, .4, 0);
            // rotLerp interpolates yaw across the ±180° wrap, and 180 minus yaw turns the model to
            // face its heading.
            stack.mulPose(Axis.YP.rotationDegrees(180 - Mth.rotLerp(partial, entity.yRotO, entity.getYRot())));
            // Pitch goes through FlightPhysics.modelPitch, then roll is interpolated from
            // previousRoll.
            stack.mulPose(Axis.XP.rotationDegrees(FlightPhysics.modelPitch(Mth.lerp(partial, entity.xRotO, entity.getXRot()))));
            stack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partial, entity.previousRoll, entity.roll())));
            float span = FlightRules.span(entity.variant());
            stack.scale(span, span, span);
            Minecraft.getInstance().getItemRenderer().renderStatic(item(entity.variant()), ItemDisplayContext.FIXED,
                light, OverlayTexture.NO_OVERLAY, stack, buffers, entity.level(), entity.getId());
            // The pose is popped before super.render, so the name tag and other default rendering
            // don't inherit the model's rotation and scale.
            stack.popPose(); super.render(entity, yaw, partial, stack, buffers, light);
        }
        @Override public ResourceLocation getTextureLocation(GeranDrone entity) {
            // The item renderer supplies its own textures, but this override is still required and
            // returns the block atlas.
            return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
        }
    }
    static final class StandRenderer implements BlockEntityRenderer<LaunchStand> {
        StandRenderer(BlockEntityRendererProvider.Context context) {}
        @Override public void render(LaunchStand stand, float partial, PoseStack pose, MultiBufferSource buffers,
                int light, int overlay) {
            // Nothing is drawn for an empty stand.
            if (stand.drone.isEmpty()) return;
            pose.pushPose();
            Direction facing = LaunchPlatform.facing(stand.getBlockState());
            boolean ramped = stand.getBlockState().getValue(LaunchStandBlock.RAMPED);
            // On a ramp the drone sits 3 blocks out along facing and 0.2 higher; facing east
            // (stepX 1), it lands at x = 3.5.
            pose.translate(.5 + (ramped ? facing.getStepX() * 3 : 0), ramped ? 3.4 : 3.2, .5 + (ramped ? facing.getStepZ() * 3 : 0));
            pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
            pose.mulPose(Axis.XP.rotationDegrees(22.5f));
            float span = FlightRules.span(GeranMod.variant(stand.drone));
            pose.scale(span, span, span);
            Minecraft.getInstance().getItemRenderer().renderStatic(stand.drone, ItemDisplayContext.FIXED,
                light, overlay, pose, buffers, stand.getLevel(), 0);
            pose.popPose();
        }
    }
}
