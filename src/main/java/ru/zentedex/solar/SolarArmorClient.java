/*
 * Client-side setup on the mod event bus. It registers the panel menu screen, item model
 * properties for the armor and the sword, a glow render layer on each player renderer, and custom
 * armor models. Each armor item gets its own pair of lazily built models: the inner one for
 * leggings and the outer one for all other slots. Every entity wearing that item reuses the same
 * pair, so configure resets part visibility from the current stack on each call.
 */
package ru.zentedex.solar;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "zentedex_solar", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SolarArmorClient {
    @SubscribeEvent public static void screens(RegisterMenuScreensEvent event) {
        event.register(SolarMod.MENU.get(),
                (menu, inventory, title) -> new SolarClient.PanelScreen((PanelMenu) menu, inventory, title));
    }

    @SuppressWarnings("removal")
    @SubscribeEvent public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs these registrations on the main client thread instead of the parallel
        // setup thread.
        event.enqueueWork(() -> {
            // The "solar" property maps tiers -1, 0, 1 and 2 to 0, 1/3, 2/3 and 1, so a piece with
            // no attachment reads 0.
            for (DeferredItem<PoweredArmor> armor : SolarMod.allArmor())
                ItemProperties.register(armor.get(), SolarMod.id("solar"),
                        (ItemStack stack, ClientLevel level, LivingEntity entity, int seed)
                                -> (SolarAttachment.tier(stack) + 1) / 3F);
            ItemProperties.register(SolarMod.SWORD.get(), SolarMod.id("active"),
                    (stack, level, entity, seed) -> PoweredSword.powered(stack) ? 1F : 0F);
        });
    }

    @SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers event) {
        // Adds the glow layer for each player skin model; renderers that are not a PlayerRenderer
        // are skipped.
        for (PlayerSkin.Model model : event.getSkins())
            if (event.getSkin(model) instanceof PlayerRenderer renderer)
                renderer.addLayer(new SolarGlowLayer(renderer));
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        for (DeferredItem<PoweredArmor> armor : SolarMod.allArmor())
            event.registerItem(new IClientItemExtensions() {
                // Per-item model cache, filled the first time each slot group is requested.
                HumanoidModel<?> outer, inner;
                @Override
                @SuppressWarnings("removal")
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                              EquipmentSlot slot, HumanoidModel<?> original) {
                    // Leggings get the 0.5-inflated inner model and the other slots get the
                    // 1-inflated outer one; each is built once and then reused.
                    HumanoidModel<?> model = slot == EquipmentSlot.LEGS
                            ? inner == null ? inner = model(0.5F, armor.get().quantum) : inner
                            : outer == null ? outer = model(1F, armor.get().quantum) : outer;
                    configure(model, stack);
                    return model;
                }
            }, armor.get());
    }

    static void configure(HumanoidModel<?> model, ItemStack stack) {
        // The powerpack is always hidden, and the solar plate shows only on a chestplate whose
        // stack has a tier of 0 or more. This is re-evaluated every call because the model is
        // shared.
        model.body.getChild("powerpack").visible = false;
        model.body.getChild("solar_plate").visible = stack.getItem() instanceof PoweredArmor armor
                && armor.getType() == ArmorItem.Type.CHESTPLATE && SolarAttachment.tier(stack) >= 0;
        // Forces the plate back to depth 0 on every call, since one model instance serves all
        // wearers.
        model.body.getChild("solar_plate").z = 0;
        model.hat.visible = false;
    }

    static HumanoidModel<AbstractClientPlayer> model(float scale, boolean quantum) {
        // Builds the vanilla humanoid mesh inflated by scale and adds four parts: a brow on the
        // head, a breastplate on the body front, an empty powerpack, and a solar plate on the body
        // back. All parts use a 64×64 texture.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(scale), 0);
        PartDefinition root = mesh.getRoot();
        root.getChild("head").addOrReplaceChild("brow", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-2, -7.2F, -5.1F, 4, 1, 1), PartPose.ZERO);
        root.getChild("body").addOrReplaceChild("breastplate", CubeListBuilder.create()
                .texOffs(14, 46).addBox(-2, 3, -3.05F, 4, 4, 1), PartPose.ZERO);
        root.getChild("body").addOrReplaceChild("powerpack", CubeListBuilder.create(), PartPose.ZERO);
        root.getChild("body").addOrReplaceChild("solar_plate", CubeListBuilder.create()
                .texOffs(42, 32).addBox(-2.5F, 1.5F, 3.1F, 5, 6, 1), PartPose.ZERO);
        HumanoidModel<AbstractClientPlayer> built = new HumanoidModel<>(LayerDefinition.create(mesh, 64, 64).bakeRoot());
        // The breastplate is visible only on the outer model, so the leggings model never draws
        // it.
        built.body.getChild("breastplate").visible = scale >= 1;
        built.hat.visible = false;
        return built;
    }

    private SolarArmorClient() {}
}
