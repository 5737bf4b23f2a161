/*
 * A client render layer that draws a glow over the powered armour of rendered players. For each
 * charged worn piece it copies the player model's pose into a reusable humanoid model and shows
 * only the parts that slot covers. It then picks a pulsing colour and draws that piece's glow
 * texture at full brightness. Invisible players get no glow.
 */
package ru.zentedex.solar;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the glow overlay of powered armour; pieces without stored energy do not glow.
 */
public final class SolarGlowLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The outer model draws head, chest and feet; the inner one draws only legs, which also use
     * the layer 2 texture.
     */
    private final HumanoidModel<AbstractClientPlayer> outer = SolarArmorClient.model(1.0F, false);
    private final HumanoidModel<AbstractClientPlayer> inner = SolarArmorClient.model(0.5F, false);

    public SolarGlowLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        if (player.isInvisible()) return;
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : slots) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof PoweredArmor armor) || EnergyItem.stored(stack) <= 0) continue;
            HumanoidModel<AbstractClientPlayer> model = slot == EquipmentSlot.LEGS ? inner : outer;
            // Each model is reused for several pieces, so pose and part visibility are reset
            // before every draw.
            getParentModel().copyPropertiesTo(model);
            model.setAllVisible(false);
            switch (slot) {
                case HEAD -> model.head.visible = true;
                case CHEST -> {
                    model.body.visible = true;
                    model.leftArm.visible = true;
                    model.rightArm.visible = true;
                }
                case LEGS -> {
                    model.body.visible = true;
                    model.leftLeg.visible = true;
                    model.rightLeg.visible = true;
                }
                case FEET -> {
                    model.leftLeg.visible = true;
                    model.rightLeg.visible = true;
                }
                default -> {
                }
            }
            SolarArmorClient.configure(model, stack);

            // t moves between 0 and 1 over about 140 ticks (2π / 0.045), and scale dims the colour
            // to between 0.65 and 1.0 of full.
            double t = (Math.sin((player.level().getGameTime() + partialTick) * 0.045) + 1) * 0.5;
            float scale = (float) (0.65 + 0.35 * t);
            int tier = SolarAttachment.tier(stack);
            // Carbon pulses green and quantum azure; upgraded tiers use a fixed colour of their own.
            int red, green, blue;
            if (armor.quantum) {
                red = (int) (80 + 75 * t);
                green = (int) (125 - 35 * t);
                blue = 255;
            } else {
                red = 75;
                green = 255;
                blue = (int) (55 + 35 * t);
            }
            // Tier colours replace the base colour, but they are still multiplied by scale, so
            // their brightness pulses as well.
            if (tier == 2) {
                red = 40;
                green = 230;
                blue = 205;
            } else if (tier == 1) {
                red = 60;
                green = 180;
                blue = 255;
            }
            // Packs an opaque ARGB value. For example, carbon at tier 0 with t = 0 gives scale
            // 0.65 and channels 48, 165 and 35.
            int color = 0xFF000000 | ((int) (red * scale) << 16) | ((int) (green * scale) << 8) | (int) (blue * scale);

            // The texture name is built from the piece: an advanced quantum chest at tier 1 loads
            // advanced_quantum_solar2_layer_1_glow.png. The value 15728880 is the packed
            // full-bright light level.
            model.renderToBuffer(
                    pose,
                    buffers.getBuffer(RenderType.eyes(SolarMod.id("textures/models/armor/" + (armor.advanced ? "advanced_" : "")
                            + (armor.quantum ? "quantum" : "carbon") + "_solar" + (tier + 1)
                            + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + "_glow.png"))),
                    15728880,
                    OverlayTexture.NO_OVERLAY,
                    color);
        }
    }
}
