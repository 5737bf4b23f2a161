/*
 * Draws three animated reel symbols on one face of a slot machine block, but only while the block
 * state says it is lit. The pose stack is moved to the block centre and turned by the block's
 * facing, then one textured quad per reel is sent to a cutout buffer. Each reel picks a cell from
 * a 256-pixel symbol atlas using wall-clock time rather than game ticks, so the animation is
 * independent of tick rate.
 */
package ru.zentedex.slots.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.block.SlotMachineBlockEntity;

/** Крутящиеся символы трёх барабанов на передней панели, пока автомат включён. */
public class SlotMachineRenderer implements BlockEntityRenderer<SlotMachineBlockEntity> {

    /**
     * Atlas of 32-pixel cells, eight per row on a 256-pixel sheet; the UV maths below assumes that
     * layout.
     */
    private static final ResourceLocation SPRITES = WsSlots.id("textures/gui/symbols.png");

    @Override
    public void render(SlotMachineBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // hasProperty is checked first so a state without LIT renders nothing instead of failing
        // in getValue.
        if (!state.hasProperty(SlotMachineBlock.LIT) || !state.getValue(SlotMachineBlock.LIT)) return;
        Direction facing = state.getValue(SlotMachineBlock.FACING);
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Rotating after moving to the block centre turns the quads in place; popPose at the end
        // undoes both steps.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        VertexConsumer builder = buffers.getBuffer(RenderType.entityCutoutNoCull(SPRITES));
        PoseStack.Pose last = pose.last();
        long time = Util.getMillis();
        // The block position acts as a phase seed, so neighbouring machines do not show the same
        // symbol at the same moment.
        long seed = be.getBlockPos().asLong();
        for (int i = 0; i < 3; i++) {
            // Reels are 3/16 wide with 1/16 gaps: i=0 spans x 0.3125..0.125, i=1 spans
            // 0.0625..-0.125, and i=2 spans -0.1875..-0.375.
            float left = 0.5f - (3 + i * 4) / 16f;
            float right = 0.5f - (6 + i * 4) / 16f;
            float top = 0.25f;
            float bottom = 0.0f;
            // Frame lengths of 90, 115 and 140 ms keep the reels drifting out of step.
            long speed = 90 + i * 25L;
            // The frame is always 1..8, so cell 0 is never shown: frames 1..7 use row 0, columns
            // 1..7, and frame 8 wraps to row 1, column 0.
            int frame = 1 + (int) Math.floorMod(time / speed + seed * (i + 3), 8);
            int col = frame % 8;
            int row = frame / 8;
            float u0 = col * 32 / 256f;
            float v0 = row * 32 / 256f;
            float u1 = u0 + 32 / 256f;
            float v1 = v0 + 32 / 256f;
            // Sits just past the -0.5 block face so the quad is not coplanar with the model.
            float z = -0.502f;
            vertex(builder, last, left, top, z, u0, v0);
            vertex(builder, last, left, bottom, z, u0, v1);
            vertex(builder, last, right, bottom, z, u1, v1);
            vertex(builder, last, right, top, z, u1, v0);
        }
        pose.popPose();
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose last, float x, float y, float z,
                               float u, float v) {
        // Full-bright packed light and white colour are used, ignoring the light value passed to
        // render.
        c.addVertex(last, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0x00F0_00F0).setNormal(last, 0, 0, -1);
    }
}
