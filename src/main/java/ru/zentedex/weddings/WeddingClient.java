/*
 * Registers the child entity's renderer on the client only, during the mod-bus renderer
 * registration event. It draws the vanilla villager model and texture at half size with a small
 * shadow.
 */
package ru.zentedex.weddings;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid="zentedex_weddings", bus=EventBusSubscriber.Bus.MOD)
public final class WeddingClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WeddingsMod.CHILD.get(), Renderer::new);
    }
    static final class Renderer extends MobRenderer<FamilyChild, VillagerModel<FamilyChild>> {
        /**
         * 0.20f is the shadow radius that MobRenderer draws under the entity.
         */
        Renderer(EntityRendererProvider.Context context) { super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)), 0.20f); }
        /**
         * Halving all three axes draws the child at half the size of an ordinary villager.
         */
        @Override protected void scale(FamilyChild entity, PoseStack stack, float partial) { stack.scale(.5f,.5f,.5f); }
        @Override public ResourceLocation getTextureLocation(FamilyChild entity) { return ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png"); }
    }
}
