/*
 * Draws a 192×128-unit panel in the world in front of each casino block. `render` turns the pose
 * to the block's facing and scales one unit to 1/64 of a block, with X and Y flipped. It then lays
 * down the background and either the idle feed or a replay of the game in the current show. The
 * replay is picked by the show's kind and moved forward only by its age in milliseconds, while
 * `Util.getMillis` time drives blinking and spinning. Shapes are quads written through `gradient`,
 * `rect` and `sprite`, and text and items go through their own batches, so callers fetch the quad
 * buffer again after them.
 */
package ru.zentedex.slots.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.block.CasinoBlockEntity;
import ru.zentedex.slots.block.SlotMachineBlock;
import ru.zentedex.slots.casino.BoardMath;
import ru.zentedex.slots.game.SlotService;

/**
 * Экран казино в мире: фон, текущая игра игрока для зрителей
 * или лента последних результатов в режиме ожидания.
 */
public class CasinoRenderer implements BlockEntityRenderer<CasinoBlockEntity> {

    /**
     * Every fill on TEX samples the one texel at (255/256, 255/256) and is tinted by its vertex
     * colour; SPRITES and PEARL are instead sampled by cell.
     */
    private static final ResourceLocation TEX = WsSlots.id("textures/gui/casino.png");
    private static final ResourceLocation SPRITES = WsSlots.id("textures/gui/symbols.png");
    private static final ResourceLocation PEARL = WsSlots.id("textures/gui/pearl.png");

    private static final float WHITE_U = 255f / 256f;
    private static final float WHITE_V = 255f / 256f;
    /**
     * At 1/64 block per unit, the 192×128 panel spans 3 blocks wide and 2 blocks tall.
     */
    private static final int PW = 192;
    private static final int PH = 128;
    /**
     * Packed light with block and sky light both at 15, so the panel looks the same in any world
     * lighting.
     */
    private static final int LIGHT = 0xF000F0;

    private final Font font;
    private final ItemRenderer items;

    public CasinoRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
        this.items = ctx.getItemRenderer();
    }

    @Override
    public boolean shouldRenderOffScreen(CasinoBlockEntity be) {
        return true;
    }

    public int getViewDistance() {
        return 96;
    }

    @Override
    public boolean shouldRender(CasinoBlockEntity be, Vec3 camera) {
        // Measured from the block centre, so the panel is drawn only while the camera is within 96
        // blocks.
        return Vec3.atCenterOf(be.getBlockPos()).closerThan(camera, getViewDistance());
    }

    @Override
    public void render(CasinoBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffer,
                       int light, int overlay) {
        Direction facing = be.getBlockState().getValue(SlotMachineBlock.FACING);
        long now = Util.getMillis();
        Spectators.Show show = Spectators.at(be.getBlockPos());

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Turns about the block centre by the facing's yaw, so the panel keeps the same place
        // relative to the block's front for every facing.
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));

        pose.pushPose();
        // Negating X and Y makes panel x run right and y run down, like GUI coordinates. Width
        // 192/64 = 3 means x spans local +1.5 to −1.5, centred on the block, and y spans 2.6 down
        // to 0.6.
        pose.translate(1.5, 2.6, -0.45);
        float s = 1f / 64f;
        pose.scale(-s, -s, s);

        // Whether a show exists only changes the header strip colour.
        background(pose, buffer.getBuffer(RenderType.entityTranslucent(TEX)), now, show != null);

        if (show == null) {
            idle(pose, buffer, now);
        } else {
            CompoundTag tag = show.tag();
            long age = show.age();
            String kind = show.kind();
            text(pose, buffer, Component.translatable("gui.wsslots.screen_player", tag.getString("player"),
                            Component.translatable("gui.wsslots.screen_" + kind)),
                    PW / 2, 6, 0xFFE58A, 0.9f);

            // Any kind not listed, slot games included, falls to `renderSlot`.
            switch (kind) {
                case "case" -> renderCase(pose, buffer, tag, age, now);
                case "upgrade" -> renderUpgrade(pose, buffer, tag, age, now);
                case "board" -> renderBoard(pose, buffer, tag, age, now);
                case "arcade" -> renderArcade(pose, buffer, tag, age, now);
                default -> renderSlot(pose, buffer, tag, age, now);
            }
        }
        // Two pops for the two pushes above; leaving one out would shift every later block entity.
        pose.popPose();
        pose.popPose();
    }

    // ----- каркас -----

    private void background(PoseStack pose, VertexConsumer c, long now, boolean active) {
        // Each later layer uses a more negative z (frame −0.2, header −0.3, garland −0.4, content
        // down to −3), so stacked quads separate instead of fighting.
        gradient(pose, c, 0, 0, PW, PH, 0, 0xF0261650, 0xF00A0618);
        // рамка вокруг
        rect(pose, c, 0, 0, PW, 3, -0.2f, 0xFFBA7517);
        rect(pose, c, 0, PH - 3, PW, PH, -0.2f, 0xFFBA7517);
        rect(pose, c, 0, 0, 3, PH, -0.2f, 0xFFBA7517);
        rect(pose, c, PW - 3, 0, PW, PH, -0.2f, 0xFFBA7517);
        rect(pose, c, 4, 4, PW - 4, 17, -0.3f, active ? 0xC0993556 : 0xC03C3489);
        // гирлянда бегущих точек
        int step = (int) (now / 140);
        // Bulbs sit at x = 6, 16, … 186, nineteen per edge. Every third one is lit, so the lit
        // ones appear to run along the frame.
        for (int i = 0, x = 6; x < PW - 4; x += 10, i++) {
            boolean lit = (i + step) % 3 == 0;
            rect(pose, c, x, 0.5f, x + 2, 2.5f, -0.4f, lit ? 0xFFFFF3B0 : 0xFF8A5A12);
            rect(pose, c, x, PH - 2.5f, x + 2, PH - 0.5f, -0.4f, lit ? 0xFFFFF3B0 : 0xFF8A5A12);
        }
    }

    // ----- ожидание -----

    private void idle(PoseStack pose, MultiBufferSource buffer, long now) {
        text(pose, buffer, Component.translatable("gui.wsslots.casino_title"),
                PW / 2, 6, 0xFFD25A, 1.0f);
        // Pulses between 1.42 and 1.58 with a period of about 1.9 s.
        float f = 1.5f + 0.08f * Mth.sin(now / 300f);
        text(pose, buffer, Component.translatable("gui.wsslots.screen_idle"),
                PW / 2, 30, 0xFFFFFF, f);
        int shown = 0;
        for (Spectators.Show s : Spectators.feed()) {
            // Caps the feed at four lines. Because `shown` is already incremented, the rows land
            // at y 56, 70, 84 and 98, and the first row is highlighted.
            if (shown++ >= 4) break;
            CompoundTag t = s.tag();
            text(pose, buffer, Component.literal(t.getString("player") + ": ")
                            .append(CasinoScreen.feedLine(t)),
                    PW / 2, 56 + (shown - 1) * 14, shown == 1 ? 0xFFE58A : 0xCECBF6, 0.75f);
        }
        // On for 600 ms, off for 600 ms.
        if (now / 600 % 2 == 0) {
            text(pose, buffer, Component.translatable("gui.wsslots.screen_come"),
                    PW / 2, PH - 16, 0x5CE0FF, 0.8f);
        }
    }

    // ----- случай -----

    private void renderCase(PoseStack pose, MultiBufferSource buffer, CompoundTag tag, long age, long now) {
        // Entries of other types are ignored by getList.
        ListTag strip = tag.getList("strip", Tag.TAG_COMPOUND);
        // t goes from 0 to 1 over 5.5 s. Cubic ease-out makes the strip fast at first and slow at
        // the end.
        double t = Math.min(1, age / 5500.0);
        // Final travel puts the pointer at PW/2 in the middle of cell n−6. For example, 40 cells
        // give travel 1035, and cell 34 sits centred under the arrow.
        double travel = ((strip.size() - 6) * 30 + 15) * (1 - Math.pow(1 - t, 3));
        VertexConsumer c = buffer.getBuffer(RenderType.entityTranslucent(TEX));
        // клип-полоса
        rect(pose, c, 6, 30, PW - 6, 74, -0.5f, 0xFF140A26);
        for (int i = 0; i < strip.size(); i++) {
            float x = (float) (PW / 2f - travel + i * 30);
            // Cells that cross the band edges are skipped whole rather than clipped.
            if (x < 6 || x + 30 > PW - 6) continue;
            CompoundTag stack = strip.getCompound(i);
            int rarity = CasinoScreen.rarityColor(stack.getLong("v"));
            gradient(pose, c, x + 1, 32, x + 29, 72, -0.8f, 0xFF000000 | darken(rarity), 0xFF140A26);
            rect(pose, c, x + 1, 69, x + 29, 72, -1f, 0xFF000000 | rarity);
            item(pose, buffer, Spectators.stack(stack), x + 15, 50, 22);
            // The item ended the batch behind c, as text does, so the next cell and the arrow take it afresh.
            c = buffer.getBuffer(RenderType.entityTranslucent(TEX));
        }
        // стрелка
        rect(pose, c, PW / 2f - 0.75f, 26, PW / 2f + 0.75f, 78, -1.5f, 0xFFFFD25A);
        // The prize comes from its own `prize` tag, not from the strip cell under the arrow.
        if (t >= 1) {
            CompoundTag won = tag.getCompound("prize");
            int rarity = CasinoScreen.rarityColor(won.getLong("v"));
            rays(pose, buffer.getBuffer(RenderType.entityTranslucent(TEX)), PW / 2f, 98, rarity, now);
            item(pose, buffer, Spectators.stack(won), PW / 2f, 96, 26);
            text(pose, buffer, Spectators.stack(won).getHoverName(), PW / 2, 108, rarity, 0.9f);
            text(pose, buffer, Component.translatable("gui.wsslots.prize_value",
                    SlotScreen.fmt(won.getLong("v"))), PW / 2, 118, 0xFFD25A, 0.7f);
        } else {
            // Only the `caseRu` and `caseEn` names exist, so any language other than Russian gets
            // the English one.
            text(pose, buffer, Component.literal(tag.getString(isRu() ? "caseRu" : "caseEn")),
                    PW / 2, 90, 0xCECBF6, 1.0f);
        }
    }

    // ----- апгрейд -----

    private void renderUpgrade(PoseStack pose, MultiBufferSource buffer, CompoundTag tag, long age, long now) {
        CompoundTag in = tag.getCompound("input");
        CompoundTag out = tag.getCompound("target");
        // A `credits` input has no item of its own and is shown as a gold ingot.
        item(pose, buffer, "credits".equals(in.getString("id")) ? new ItemStack(Items.GOLD_INGOT)
                : Spectators.stack(in), 30, 60, 32);
        text(pose, buffer, Component.literal(SlotScreen.compact(in.getLong("v"))), 30, 84, 0xFFD25A, 0.8f);
        item(pose, buffer, Spectators.stack(out), PW - 30, 60, 32);
        text(pose, buffer, Component.literal(SlotScreen.compact(out.getLong("v"))), PW - 30, 84, 0xFFD25A, 0.8f);

        double chance = tag.getDouble("chance");
        // 3200 ms is also the arrow's spin time below, so the result appears as the arrow stops.
        boolean roll = age >= 3200;
        boolean win = tag.getBoolean("win");
        VertexConsumer c = buffer.getBuffer(RenderType.entityTranslucent(TEX));
        // круг шанса: 72 сектора
        float cx = PW / 2f, cy = 62, r = 30;
        int sectors = 72;
        // 72 ticks of 5° each. Tick i is win-coloured while i/72 < chance; for example, chance
        // 0.25 colours ticks 0–17, a quarter turn.
        for (int i = 0; i < sectors; i++) {
            double a0 = i / (double) sectors;
            boolean inWin = a0 < chance;
            int color = inWin ? (roll && win ? 0xFF7CFFB0 : 0xFF1D9E75) : 0xFF3A3150;
            pose.pushPose();
            pose.translate(cx, cy, -0.6f);
            pose.mulPose(Axis.ZP.rotationDegrees(i * 5f));
            rect(pose, c, -1.2f, -r - 7, 1.2f, -r, 0, color);
            pose.popPose();
        }
        // стрелка
        double angle = 360 * 5 + tag.getDouble("roll") * 360;
        double t = Math.min(1, age / 3200.0);
        pose.pushPose();
        pose.translate(cx, cy, -1.2f);
        // Quartic ease-out slows the arrow sharply near the end.
        pose.mulPose(Axis.ZP.rotationDegrees((float) (angle * (1 - Math.pow(1 - t, 4)))));
        rect(pose, c, -0.8f, -r - 8, 0.8f, -r + 6, 0, 0xFFFFFFFF);
        pose.popPose();
        text(pose, buffer, Component.literal(Math.round(chance * 100) + "%"), PW / 2, (int) cy - 4, 0x5CFF9A, 1.1f);

        if (roll) {
            text(pose, buffer, Component.translatable(win ? "gui.wsslots.up_win" : "gui.wsslots.up_lose"),
                    PW / 2, 104, win ? 0x5CFF9A : 0xFF6B6B, 1.4f);
            if (win) rays(pose, buffer.getBuffer(RenderType.entityTranslucent(TEX)), PW - 30f, 60, 0x5CFF9A, now);
        }
    }

    // ----- поле -----

    private void renderBoard(PoseStack pose, MultiBufferSource buffer, CompoundTag tag, long age, long now) {
        VertexConsumer c = buffer.getBuffer(RenderType.entityTranslucent(TEX));
        // Fourteen-unit cells form a 7×7 ring whose top-left corner is at (10, 22).
        int cell = 14;
        int ox = 10, oy = 22;
        int[] squares = tag.getIntArray("squares");
        int[] dice = tag.getIntArray("dice");
        // клетки
        for (int i = 0; i < BoardMath.SIZE; i++) {
            int[] p = cell(i, cell, ox, oy);
            double type = BoardMath.SQUARES[i];
            // CHANCE and CHEST are tested before the numeric ranges, so those squares take their
            // own colours first.
            int color = i == 0 ? 0xFF1D9E75
                    : type == BoardMath.CHANCE ? 0xFF534AB7
                    : type == BoardMath.CHEST ? 0xFFBA7517
                    : type == 0 ? 0xFF791F1F
                    : type >= 2 ? 0xFFD85A30
                    : type >= 1 ? 0xFF185FA5
                    : 0xFF2A2350;
            rect(pose, c, p[0] + 0.5f, p[1] + 0.5f, p[0] + cell - 0.5f, p[1] + cell - 0.5f, -0.5f, color);
        }
        // фишка: после каждого броска скачет к целевой клетке
        int step = (int) Math.min(squares.length, age / 1400);
        int at;
        if (step >= squares.length) {
            at = squares[squares.length - 1];
        } else {
            // The first throw starts from `from`, and each later one from the previous throw's
            // landing square.
            int from = step == 0 ? tag.getInt("from") : squares[step - 1];
            // The token waits 500 ms while the dice spin, then moves one square per 90 ms, up to
            // the dice sum. For example, from square 5 with 3+4, 400 ms after the wait gives hop 4
            // and lands on square 9.
            long moved = Math.max(0, age - step * 1400L - 500);
            int hop = (int) Math.min(dice[step * 2] + dice[step * 2 + 1], moved / 90);
            at = (from + hop) % BoardMath.SIZE;
        }
        int[] p = cell(at, cell, ox, oy);
        // The token bobs only while throws remain; after the last one it stays still.
        float bob = step < squares.length ? Math.abs(Mth.sin(now / 45f)) * 2 : 0;
        rect(pose, c, p[0] + 3, p[1] + 2 - bob, p[0] + cell - 3, p[1] + cell - 2 - bob, -1.2f, 0xFFFFD25A);
        // костяшки текущего броска
        int rolling = Math.min(step, squares.length - 1);
        boolean spinRoll = step < squares.length && age - step * 1400L < 450;
        // The two dice change every 60 and 70 ms, so they don't change together while spinning.
        int d1 = spinRoll ? 1 + (int) (now / 60 % 6) : dice[rolling * 2];
        int d2 = spinRoll ? 1 + (int) (now / 70 % 6) : dice[rolling * 2 + 1];
        text(pose, buffer, Component.literal(d1 + " + " + d2), ox + cell * 7 / 2, oy + cell * 3 - 4, 0xFFFFFF, 1.3f);
        long win = tag.getLong("win");
        int boardSize = cell * 7;
        // Centre of the space right of the board. With board 98 wide, this is 108 + (192 − 10 −
        // 98)/2 = 150.
        int cx = ox + boardSize + (PW - ox - boardSize) / 2;
        text(pose, buffer, Component.translatable("gui.wsslots.screen_bet",
                SlotScreen.compact(tag.getLong("bet"))), cx, 40, 0xCECBF6, 0.8f);
        if (step >= squares.length) {
            text(pose, buffer, Component.translatable("gui.wsslots.win",
                    SlotScreen.compact(win)), cx, 70, win > 0 ? 0xFFD25A : 0x888780, 1.2f);
        }
    }

    /**
     * Maps a ring index to a cell corner. 0 is the bottom-right corner, 1–6 run left along the
     * bottom, 7–12 go up the left side, 13–18 run right along the top, and from 19 the cells go
     * down the right side. For example, index 9 gives grid (0, 3), which is (10, 64).
     */
    private int[] cell(int index, int cell, int ox, int oy) {
        int gx, gy;
        if (index <= 6) { gx = 6 - index; gy = 6; }
        else if (index <= 12) { gx = 0; gy = 6 - (index - 6); }
        else if (index <= 18) { gx = index - 12; gy = 0; }
        else { gx = 6; gy = index - 18; }
        return new int[] {ox + gx * cell, oy + gy * cell};
    }

    // ----- аркада -----

    private void renderArcade(PoseStack pose, MultiBufferSource buffer, CompoundTag tag, long age, long now) {
        text(pose, buffer, Component.translatable(SlotScreen.titleKey(tag.getInt("game"))),
                PW / 2, 30, 0x9FE1CB, 1.3f);
        long win = tag.getLong("win");
        // Bet is at least 1, so the 20× test and the multiplier never work from a zero bet.
        long bet = Math.max(1, tag.getLong("bet"));
        if (age < 1500) {
            // For the first 1.5 s, one to three dots cycle every 400 ms.
            String dots = "...".substring(0, 1 + (int) (age / 400 % 3));
            text(pose, buffer, Component.literal(dots), PW / 2, 64, 0xFFFFFF, 2.0f);
            return;
        }
        // большие выигрыши пульсируют
        float f = win >= bet * 20 ? 1.6f + 0.15f * Mth.sin(now / 120f) : 1.3f;
        text(pose, buffer, win > 0
                ? Component.translatable("gui.wsslots.win", SlotScreen.compact(win))
                : Component.translatable("gui.wsslots.screen_nowin"), PW / 2, 64, win > 0 ? 0xFFD25A : 0x888780, f);
        if (win > 0) {
            // Integer division: win 250 on bet 100 shows x2.
            text(pose, buffer, Component.literal("x" + (win / bet)), PW / 2, 82, 0xB9B0D8, 1.0f);
        }
    }

    // ----- слоты (большое поле) -----

    private void renderSlot(PoseStack pose, MultiBufferSource buffer, CompoundTag tag, long age, long now) {
        // The pearl game uses a 6×4 grid of 18-unit cells, 120 units wide; others use 5×3 of 24,
        // 130 wide. Each cell has a 2-unit gap.
        boolean pearl = tag.getInt("game") == SlotService.GAME_PEARL;
        int cols = pearl ? 6 : 5;
        int rows = pearl ? 4 : 3;
        int cell = pearl ? 18 : 24;
        // Columns stop from left to right. For five columns they stop at 1480, 1660, 1840, 2020
        // and 2200 ms, showing `first` until 2200 and `grid` from then on.
        int[] grid = tag.getIntArray(age < 2200 ? "first" : "grid");
        float gw = cols * (cell + 2);
        float ox = (PW - gw) / 2f, oy = 22;
        // рама
        rect(pose, buffer.getBuffer(RenderType.entityTranslucent(TEX)), ox - 2, oy - 2, ox + gw + 2, oy + rows * (cell + 2) + 2, -0.5f, 0xFF140A26);
        VertexConsumer c = buffer.getBuffer(RenderType.entityTranslucent(pearl ? PEARL : SPRITES));
        for (int col = 0; col < cols; col++) {
            boolean spinning = age < (2200 - (cols - 1 - col) * 180L);
            for (int row = 0; row < rows; row++) {
                // The grid is stored column by column; indices past its end show symbol 0.
                int cellIndex = col * rows + row;
                int sym;
                if (spinning) {
                    // Spinning symbols cycle through 0–7 for pearl and 1–8 otherwise, and the
                    // offsets keep cells apart.
                    sym = (int) ((now / 70 + col * 3 + row * 5) % 8) + (pearl ? 0 : 1);
                } else {
                    sym = cellIndex < grid.length ? grid[cellIndex] : 0;
                }
                float x = ox + col * (cell + 2);
                float y = oy + row * (cell + 2);
                if (pearl) {
                    // текстура жемчужин: кадры 24×24 в один ряд
                    float u0 = sym * 24f / 256, u1 = (sym * 24 + 24) / 256f;
                    // Spinning symbols are drawn at alpha 0x90, so they look dimmer than the
                    // stopped ones.
                    sprite(pose, c, x, y, cell, u0, 0f, u1, 24f / 256, spinning ? 0x90 : 0xFF);
                } else {
                    // спрайты 32×32, по 8 в ряд на листе
                    // Eight sprites per row: symbol 11 is column 3 of row 1.
                    float u0 = (sym % 8) * 32f / 256, v0 = (sym / 8) * 32f / 256;
                    float u1 = (sym % 8 + 1) * 32f / 256, v1 = (sym / 8 + 1) * 32f / 256;
                    sprite(pose, c, x, y, cell, u0, v0, u1, v1, spinning ? 0x90 : 0xFF);
                }
            }
        }
        // The result text waits for the last column to stop.
        if (age >= 2200) {
            long win = tag.getLong("win");
            long bet = Math.max(1, tag.getLong("bet"));
            float f = win >= bet * 20 ? 1.4f + 0.1f * Mth.sin(now / 120f) : 1.1f;
            text(pose, buffer, win > 0
                            ? Component.translatable("gui.wsslots.win", SlotScreen.compact(win))
                            : Component.translatable("gui.wsslots.screen_nowin"),
                    PW / 2, PH - 22, win > 0 ? 0xFFD25A : 0x888780, f);
        }
    }

    // ----- хелперы рисования -----

    private void rays(PoseStack pose, VertexConsumer c, float cx, float cy, int color, long now) {
        // Twelve rays, 30° apart, turning one degree every 25 ms, so one full turn takes 9 s.
        // Their alpha alternates between 0x60 and 0x30.
        for (int i = 0; i < 12; i++) {
            pose.pushPose();
            pose.translate(cx, cy, -0.7f);
            pose.mulPose(Axis.ZP.rotationDegrees(i * 30f + now / 25f % 360f));
            rect(pose, c, -2, -34, 2, 0, 0, (i % 2 == 0 ? 0x60 : 0x30) << 24 | color);
            pose.popPose();
        }
    }

    /**
     * A plain fill is a gradient with the same colour at top and bottom.
     */
    private static void rect(PoseStack pose, VertexConsumer c, float x1, float y1, float x2, float y2, float z, int color) {
        gradient(pose, c, x1, y1, x2, y2, z, color, color);
    }

    /**
     * Vertices go top-left, bottom-left, bottom-right, top-right, and the top colour is on the y1
     * edge.
     */
    private static void gradient(PoseStack pose, VertexConsumer c, float x1, float y1, float x2, float y2, float z,
                                 int top, int bottom) {
        PoseStack.Pose p = pose.last();
        vertex(c, p, x1, y1, z, WHITE_U, WHITE_V, top);
        vertex(c, p, x1, y2, z, WHITE_U, WHITE_V, bottom);
        vertex(c, p, x2, y2, z, WHITE_U, WHITE_V, bottom);
        vertex(c, p, x2, y1, z, WHITE_U, WHITE_V, top);
    }

    /**
     * Sprites sit at fixed z −1 and are tinted white, so only alpha changes how they look.
     */
    private static void sprite(PoseStack pose, VertexConsumer c, float x, float y, float size,
                               float u0, float v0, float u1, float v1, int alpha) {
        PoseStack.Pose p = pose.last();
        int color = (alpha << 24) | 0xFFFFFF;
        vertex(c, p, x, y, -1, u0, v0, color);
        vertex(c, p, x, y + size, -1, u0, v1, color);
        vertex(c, p, x + size, y + size, -1, u1, v1, color);
        vertex(c, p, x + size, y, -1, u1, v0, color);
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, int color) {
        // Colours are ARGB ints unpacked to channels; the normal faces the panel's −Z.
        c.addVertex(p, x, y, z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24) & 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LIGHT)
                .setNormal(p, 0, 0, -1);
    }

    private void text(PoseStack pose, MultiBufferSource buffer, Component text, int x, int y, int color, float scale) {
        float f = scale;
        int w = font.width(text);
        // Shrinks the scale so the width fits within 180 units. For example, width 200 at scale
        // 1.3 would be 260, so f becomes 0.9.
        if (w * f > PW - 12) f = (PW - 12) / (float) w;
        pose.pushPose();
        pose.translate(x, y, -2);
        pose.scale(f, f, 1);
        // x is offset by half the width so the text is centred on the given point.
        font.drawInBatch(text, -w / 2f, 0, 0xFF000000 | color, false, pose.last().pose(), buffer,
                Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT);
        pose.popPose();
    }

    private void item(PoseStack pose, MultiBufferSource buffer, ItemStack stack, float x, float y, float size) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        pose.translate(x, y, -3);
        // The negative X and Y scale undoes the panel's flip, so items stand upright at `size`
        // panel units.
        pose.scale(-size, -size, size);
        items.renderStatic(stack, ItemDisplayContext.FIXED, LIGHT, OverlayTexture.NO_OVERLAY,
                pose, buffer, null, 0);
        pose.popPose();
    }

    private static int darken(int rgb) {
        // Takes 70 off each channel, not going below 0, and drops alpha. For example, 0xBA7517
        // becomes 0x742F00.
        return (Math.max(0, ((rgb >> 16) & 0xFF) - 70) << 16)
                | (Math.max(0, ((rgb >> 8) & 0xFF) - 70) << 8)
                | Math.max(0, (rgb & 0xFF) - 70);
    }

    private static boolean isRu() {
        // Any language code starting with `ru` counts as Russian.
        return Minecraft.getInstance().getLanguageManager().getSelected().startsWith("ru");
    }
}
