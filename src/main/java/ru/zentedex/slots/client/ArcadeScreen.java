/*
 * Provides the shared base for arcade-style game screens: it keeps the latest server state in a
 * tag, draws the game frame, top bar, particles, big-win overlay and messages in a fixed 400 by
 * 270 space, and routes clicks and keys to subclasses. Server updates arrive through onUpdate,
 * which stores the state and passes any arcade result to onResult; balance() subtracts hiddenWin
 * until subclasses call reveal. Each frame render ticks audio and the game, then draws through
 * renderBg. State is handed between screens through ClientHandler.lastState, and the static
 * betIndex is shared by every subclass.
 */
package ru.zentedex.slots.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.ActionPayload;

abstract class ArcadeScreen extends AbstractContainerScreen<SlotMenu> {

    /**
     * Fixed canvas size; all drawing and hit tests use this space, and rectangles such as the
     * message box (30..370) and mute button (374..396) are laid out against it.
     */
    static final int W = 400, H = 270;
    static final int GOLD = 0xFFFFD25A, WHITE = 0xFFFFFFFF, MUTED = 0xFFB9B0D8, RED = 0xFFFF6B6B;
    static final int GREEN = 0xFF5CFF9A;
    /**
     * Static, so the chosen bet step carries over between games and screen openings; it is clamped
     * against the current bet list each time it is read.
     */
    static int betIndex = 3;

    protected final ArcadeAudio audio = new ArcadeAudio();
    protected final Random random = new Random();
    protected final List<Particle> particles = new ArrayList<>();
    /**
     * Latest state from the server; starts empty unless a saved state exists.
     */
    protected CompoundTag view = new CompoundTag();
    /**
     * Winnings already counted in the server credits but not yet shown; balance() subtracts it so
     * the display lags until reveal() pays it out.
     */
    protected long hiddenWin;
    /**
     * Set only by backToCasino, so removed() can tell a swap to the casino screen from a real
     * close.
     */
    private boolean switching;
    private String message;
    private int messageColor;
    private long messageUntil;
    private long shakeUntil;
    private float shakePower;

    /**
     * bigWinAt is -1 while no big win is showing; otherwise it holds the start time in
     * milliseconds.
     */
    protected long bigWinAt = -1, bigWinAmount, bigWinBet;
    /**
     * -1 forces the first rendered frame of a big win to fire the tier effects.
     */
    private int bigWinTier = -1;

    /**
     * Time of the last counter tick sound; also used to make the end sound play once.
     */
    private long lastTick;

    /**
     * born and life are in milliseconds; coin particles are drawn as spinning coins and ignore
     * gravity, others are squares that fall.
     */
    record Particle(float x, float y, float vx, float vy, int color, long born, int life,
                    float size, boolean coin) {}

    ArcadeScreen(SlotMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = W;
        this.imageHeight = H;
        // A copy is taken so this screen's later edits do not change the saved tag.
        if (ClientHandler.lastState != null) this.view = ClientHandler.lastState.copy();
    }

    /**
     * Holds Ui.NONE until init computes it from the window size.
     */
    private Ui.Fit fit = Ui.NONE;

    @Override
    protected void init() {
        super.init();
        SlotMenu.slotsVisible = false;
        fit = Ui.fit(width, height, W, H);
        // The origin is zero because positions are in canvas units, not window pixels.
        leftPos = 0;
        topPos = 0;
    }

    Ui.Fit fit() {
        return fit;
    }

    void onUpdate(CompoundTag state) {
        // Read before replacing view, so a state without "casinoState" keeps the previous one
        // instead of losing it.
        CompoundTag old = view.getCompound("casinoState");
        view = state;
        if (!state.contains("casinoState") && !old.isEmpty()) view.put("casinoState", old);
        if (state.contains("msg")) {
            // "msg" holds a translation key, shown as a red message for 3 seconds.
            showMessage(Component.translatable(state.getString("msg")).getString(), RED);
        }
        if (state.contains("levelUp")) {
            showMessage(Component.translatable("gui.wsslots.level_up", state.getInt("levelUp")).getString(), GOLD);
        }
        if (state.contains("arcadeResult")) {
            CompoundTag result = state.getCompound("arcadeResult");
            // The win is hidden first, then onResult lets the subclass animate it and reveal it
            // bit by bit.
            hiddenWin = result.getLong("win");
            onResult(result);
        }
    }

    abstract void onResult(CompoundTag result);

    void reveal(long amount) {
        // Clamped at zero, so revealing more than is hidden never makes the balance exceed the
        // server credits.
        hiddenWin = Math.max(0, hiddenWin - amount);
    }

    long balance() {
        return view.getLong("credits") - hiddenWin;
    }

    long[] bets() {
        long[] bets = view.getLongArray("bets");
        // An empty or missing "bets" array falls back to a single bet of 1, so bet() never indexes
        // an empty array.
        return bets.length == 0 ? new long[]{1} : bets;
    }

    long bet() {
        long[] bets = bets();
        // Example: with bets {1,5,10} and betIndex 3, the index clamps to 2 and the bet is 10.
        return bets[Mth.clamp(betIndex, 0, bets.length - 1)];
    }

    CompoundTag arcade() {
        return view.getCompound("arcade");
    }

    void send(int action, int value) {
        // The third payload field is always 0 here.
        PacketDistributor.sendToServer(new ActionPayload(action, value, 0));
    }

    void showMessage(String text, int color) {
        message = text;
        messageColor = color;
        // A new message replaces any current one and restarts the 3-second timer.
        messageUntil = Util.getMillis() + 3000;
    }

    void shake(float power, long millis) {
        shakePower = power;
        // The shake fades out over its last 500 ms in renderBg.
        shakeUntil = Util.getMillis() + millis;
    }

    abstract boolean busy();

    void burst(float x, float y, int color, int count, boolean coin) {
        long now = Util.getMillis();
        for (int i = 0; i < count; i++) {
            // Random direction with speed 0.6..3.2 per frame; subtracting 1.5 from vy sends most
            // sparks upward before gravity pulls them down.
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = 0.6 + random.nextDouble() * 2.6;
            particles.add(new Particle(x, y, (float) (Math.cos(angle) * speed),
                    (float) (Math.sin(angle) * speed - 1.5), color, now,
                    700 + random.nextInt(900), 1.5f + random.nextFloat() * 2.5f, coin));
        }
    }

    void coinRain(int count) {
        long now = Util.getMillis();
        for (int i = 0; i < count; i++) {
            // Coins start 10..130 units above the top edge across the full width and fall 1.2..3
            // units per frame for 2.5..4 seconds.
            particles.add(new Particle(random.nextFloat() * W, -10 - random.nextFloat() * 120,
                    (random.nextFloat() - 0.5f) * 0.6f, 1.2f + random.nextFloat() * 1.8f,
                    0xFFD25A, now, 2500 + random.nextInt(1500), 3f + random.nextFloat() * 2f, true));
        }
    }

    void renderParticles(GuiGraphics g) {
        long now = Util.getMillis();
        var itr = particles.iterator();
        while (itr.hasNext()) {
            Particle p = itr.next();
            // Age in frames of about 16.6 ms, so velocities are per 60 Hz frame whatever the real
            // frame rate.
            float t = (now - p.born) / 16.6f;
            // Expired particles are removed during iteration, which is why an explicit iterator is
            // used.
            if (now - p.born > p.life) {
                itr.remove();
                continue;
            }
            float x = p.x + p.vx * t;
            // Only non-coin particles get gravity: after 30 frames a spark has dropped an extra
            // 0.04*900 = 36 units.
            float y = p.y + p.vy * t + (p.coin ? 0 : 0.04f * t * t);
            // Alpha fades linearly from 255 at birth to 0 at the end of life.
            int alpha = (int) (255 * (1 - (float) (now - p.born) / p.life));
            if (p.coin) {
                // Adding p.x offsets the phase so coins do not all flip together; the width
                // follows |sin|, shrinking to at least 1 to look like spinning.
                float spin = Mth.sin(((now - p.born) / 120f) + p.x);
                int width = Math.max(1, (int) (p.size * Math.abs(spin)));
                int s = (int) p.size;
                // Dark rim first, then a gold face inset by one unit on each side.
                g.fill((int) x - width, (int) y - s, (int) x + width, (int) y + s, argb(alpha, 0xB8860B));
                g.fill((int) x - Math.max(1, width - 1), (int) y - s + 1,
                        (int) x + Math.max(1, width - 1), (int) y + s - 1, argb(alpha, 0xFFD25A));
            } else {
                g.fill((int) (x - p.size / 2), (int) (y - p.size / 2), (int) (x + p.size / 2), (int) (y + p.size / 2),
                        argb(alpha, p.color));
            }
        }
    }

    /**
     * Indexed by the big-win tier 0..2 computed in renderBigWin.
     */
    static final String[] BIG_KEYS = {"gui.wsslots.big_1", "gui.wsslots.big_2", "gui.wsslots.big_3"};

    boolean bigWin(long win, long bet) {
        // Triggers only for wins of at least ten times a positive bet: bet 5 and win 50 qualifies,
        // win 49 does not.
        if (bet <= 0 || win < bet * 10) return false;
        bigWinAt = Util.getMillis();
        bigWinAmount = win;
        bigWinBet = bet;
        bigWinTier = -1;
        audio.music("music_bigwin", 0.55f);
        audio.play("coins", 1f, 0.7f);
        shake(3f, 600);
        coinRain(80);
        return true;
    }

    boolean bigWinShowing() {
        return bigWinAt >= 0;
    }

    long bigWinDuration() {
        // Example with bet 10: a win of 600 runs 9000 ms, 300 runs 7000 ms, 150 runs 5500 ms.
        return bigWinAmount >= bigWinBet * 50 ? 9000 : bigWinAmount >= bigWinBet * 25 ? 7000 : 5500;
    }

    void finishBigWin() {
        bigWinAt = -1;
        onBigWinDone();
    }

    void onBigWinDone() {
    }

    private void renderBigWin(GuiGraphics g, long now) {
        long elapsed = now - bigWinAt;
        // The count-up ends 1800 ms before the overlay closes, leaving the final amount on screen.
        long rollMs = bigWinDuration() - 1800;
        float progress = Mth.clamp((float) elapsed / rollMs, 0, 1);
        // Ease-out curve: at progress 0.5 the shown amount is 1 - 0.5^2.2 ≈ 78% of the win.
        double eased = 1 - Math.pow(1 - progress, 2.2);
        long shown = Math.round(bigWinAmount * eased);
        // The tier follows the amount shown, not the final win, so with bet 10 and win 600 it
        // rises from 0 to 1 at 250 and to 2 at 500 during the count.
        int tier = shown >= bigWinBet * 50 ? 2 : shown >= bigWinBet * 25 ? 1 : 0;

        // Fires once per tier change, layering sound, shake and a coin burst as the counter passes
        // each threshold.
        if (tier != bigWinTier) {
            bigWinTier = tier;
            audio.play("win_big", 0.9f + tier * 0.15f, 0.8f);
            audio.play("mult_" + (tier + 2), 1f, 0.7f);
            shake(2f + tier * 2f, 500);
            burst(W / 2f, 100f, 0xFFD25A, 50 + tier * 30, true);
        }

        // Tick sounds are spaced at least 90 ms apart, and their pitch rises from 0.8 to 1.7 with
        // the eased progress.
        if (progress < 1 && now - lastTick > 90) {
            lastTick = now;
            audio.play("count_tick", 0.8f + 0.9f * (float) eased, 0.35f);
        }
        // Once progress reaches 1, lastTick is set to a time past bigWinAt + rollMs, so the end
        // sound plays only once.
        if (progress >= 1 && lastTick < bigWinAt + rollMs) {
            lastTick = now;
            audio.play("count_end", 1f, 0.8f);
        }

        // The dimming layer's alpha rises by one for each 3 ms and stops at 0xAA, reached after
        // 510 ms.
        g.fill(0, 0, W, H, argb((int) Math.min(0xAA, elapsed / 3), 0x0A0418));
        float beam = (now) / 2400f;
        for (int i = 0; i < 16; i++) {
            // Sixteen rays, evenly spaced, that rotate one radian every 2.4 seconds around the
            // point (200, 120).
            float a = beam + (float) i * (6.2831853f / 16);
            int len = 260;
            int color = tier == 2 ? 0xFF4FD8 : tier == 1 ? 0xFF8A3A : 0xFFD25A;
            line(g, W / 2, 120, (int) (W / 2 + Mth.cos(a) * len), (int) (120 + Mth.sin(a) * len),
                    argb(40, color), 6);
        }

        // Adds a zoom-in that starts at +2 and shrinks to zero over the first 400 ms, on top of a
        // slow pulse.
        float pop = 1.6f + 0.15f * Mth.sin(now / 140f) + (elapsed < 400 ? (400 - elapsed) / 200f : 0);
        int[] colors = {GOLD, 0xFFFF8A3A, 0xFFFF4FD8};
        title(g, Component.translatable(BIG_KEYS[tier]), W / 2, 76, colors[tier], pop + tier * 0.2f);
        title(g, Component.literal(SlotScreen.fmt(shown) + " ₽"), W / 2, 118, WHITE, 2.4f + 0.1f * Mth.sin(now / 100f));
        // Integer multiplier; the divisor is at least 1, so a zero bet cannot divide by zero.
        title(g, Component.literal("x" + shown / Math.max(1, bigWinBet)), W / 2, 150, MUTED, 1.2f);

        // The skip hint appears after 800 ms, and its alpha pulses between 100 and 220.
        if (elapsed > 800) {
            text(g, Component.translatable("gui.wsslots.click_skip"), W / 2, 226,
                    argb(160 + (int) (60 * Mth.sin(now / 300f)), 0xFFFFFF), 0.9f);
        }

        // Ends the overlay and calls onBigWinDone once the full duration has passed.
        if (elapsed > bigWinDuration()) finishBigWin();
        // About one frame in four adds six sparks near the top in one of three colours.
        if (random.nextInt(4) == 0) {
            burst(random.nextInt(W), random.nextInt(60), List.of(0xFFD25A, 0xFF6BD5, 0x5CE0FF)
                    .get(random.nextInt(3)), 6, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        audio.tick();
        // Game logic advances once per rendered frame, before anything is drawn.
        tickGame(Util.getMillis());
        Ui.backdrop(graphics, width, height);
        fit.begin(graphics);
        // Mouse coordinates go through fit.vx and fit.vy, the same conversion mouseClicked uses,
        // so hover checks get canvas coordinates.
        super.render(graphics, (int) fit.vx(mouseX), (int) fit.vy(mouseY), partialTick);
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // вместо стандартного фона рисуем кадр игры
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    abstract void tickGame(long now);

    abstract void renderGame(GuiGraphics g, long now, int mx, int my);

    /**
     * Layer order matters: game, then top bar, then at z+200 particles, the big-win overlay and
     * the message, so overlays cover the game.
     */
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        long now = Util.getMillis();
        g.pose().pushPose();
        float sx = 0, sy = 0;
        if (now < shakeUntil) {
            // Full strength until the last 500 ms, then linear fade: power 3 over 600 ms keeps
            // full offset for 100 ms.
            float strength = shakePower * Math.min(1f, (shakeUntil - now) / 500f);
            sx = (random.nextFloat() - 0.5f) * strength * 2f;
            sy = (random.nextFloat() - 0.5f) * strength * 2f;
        }
        g.pose().translate(leftPos + sx, topPos + sy, 0);
        RenderSystem.enableBlend();

        // Subclasses get mouse positions relative to the canvas origin, without the shake offset.
        renderGame(g, now, mx - leftPos, my - topPos);
        renderTopBar(g, now, mx - leftPos, my - topPos);

        g.pose().translate(0, 0, 200);
        renderParticles(g);
        if (bigWinAt >= 0) renderBigWin(g, now);

        if (message != null && now < messageUntil) {
            g.fill(30, 112, 370, 134, 0xE8201030);
            frame(g, 30, 112, 340, 22, messageColor);
            textFit(g, Component.literal(message), W / 2, 119, messageColor, 1f, 330);
        }
        g.pose().popPose();
    }

    protected void renderLabels(GuiGraphics g, int mx, int my) {
    }

    abstract Component gameTitle();

    abstract int accent();

    void renderTopBar(GuiGraphics g, long now, int mx, int my) {
        g.fillGradient(0, 0, W, 22, 0xF0140A26, 0xD0140A26);
        g.fill(0, 21, W, 22, argb(255, accent()));
        // The title is centred at x = 90 rather than the middle, leaving room for the balance box
        // on the right.
        title(g, gameTitle(), 90, 6, GOLD, 1.15f);

        MutableComponent balance = Ui.title(SlotScreen.fmt(balance()) + " ₽");
        // The balance box grows leftward from x = 370 with the text width plus 14 units of
        // padding, so it never overlaps the mute button.
        int boxWidth = font.width(balance) + 14;
        g.fill(370 - boxWidth, 3, 370, 19, 0xFF085041);
        frame(g, 370 - boxWidth, 3, boxWidth, 16, 0xFF5DCAA5);
        g.drawString(font, balance, 377 - boxWidth, 7, 0xFF9FE1CB, false);

        boolean muteHover = in(mx, my, 374, 3, 396, 19);
        // The rectangle here must match the mute hit test in mouseClicked.
        button(g, 374, 3, 22, 16, SlotScreen.musicOn ? "♫" : "×", true, muteHover, 0xFF534AB7);
    }

    /**
     * Layout: minus at x..x+22, bet box at x+23..x+73, plus at x+74..x+96; clickBet tests the same
     * rectangles, so both must change together.
     */
    void renderBet(GuiGraphics g, int x, int y, int mx, int my, boolean enabled) {
        button(g, x, y, 22, 26, "−", enabled, in(mx, my, x, y, x + 22, y + 26), 0xFF534AB7);
        g.fill(x + 23, y, x + 73, y + 26, 0xFF140A26);
        frame(g, x + 23, y, 50, 26, 0xFF8A5A12);
        text(g, Component.translatable("gui.wsslots.bet_short"), x + 48, y + 3, MUTED, 0.75f);
        title(g, Component.literal(SlotScreen.compact(bet())), x + 48, y + 13, WHITE, 1f);
        button(g, x + 74, y, 22, 26, "+", enabled, in(mx, my, x + 74, y, x + 96, y + 26), 0xFF534AB7);
    }

    /**
     * Returns true when the click hit either bet button, so the caller stops handling it; enabled
     * state is not checked here.
     */
    boolean clickBet(double mx, double my, int x, int y) {
        if (in(mx, my, x, y, x + 22, y + 26)) {
            betIndex = Math.max(0, betIndex - 1);
            audio.play("ui_bet", 0.9f, 0.5f);
            return true;
        }
        if (in(mx, my, x + 74, y, x + 96, y + 26)) {
            // Stepping up is capped at the last bet; stepping down stops at 0.
            betIndex = Math.min(bets().length - 1, betIndex + 1);
            audio.play("ui_bet", 1.1f, 0.5f);
            return true;
        }
        return false;
    }

    boolean in(double mx, double my, int x1, int y1, int x2, int y2) {
        // Half-open rectangle: the left and top edges count as inside, the right and bottom edges
        // do not.
        return mx >= x1 && mx < x2 && my >= y1 && my < y2;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double x = fit.vx(mouseX), y = fit.vy(mouseY);
        // While a big win shows, every click is consumed; one within the first 600 ms is absorbed
        // without skipping.
        if (bigWinAt >= 0) {
            if (Util.getMillis() - bigWinAt > 600) finishBigWin();
            return true;
        }
        if (in(x, y, 374, 3, 396, 19)) {
            SlotScreen.musicOn = !SlotScreen.musicOn;
            audio.play("ui_click", 1, 0.5f);
            return true;
        }
        // Order: big win, mute, then the game, and only unhandled clicks reach the container
        // logic.
        if (clickGame(x, y, button)) return true;
        return super.mouseClicked(x, y, button);
    }

    abstract boolean clickGame(double mx, double my, int button);

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) {
            // Space skips a big win at once, with no 600 ms guard; otherwise the subclass handles
            // it.
            if (bigWinAt >= 0) finishBigWin();
            else onSpace();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    abstract void onSpace();

    void backToCasino() {
        // Refused while the subclass reports busy, so no switch happens mid-round.
        if (busy()) return;
        // Must be set before setScreen, because setScreen calls removed() on this screen.
        switching = true;
        audio.stopAll();
        ClientHandler.lastState = view.copy();
        // The same menu object is passed on; the new screen can pick up the view saved just above
        // through ClientHandler.lastState.
        minecraft.setScreen(new CasinoScreen(menu, minecraft.player.getInventory(), title));
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int border) {
        // Only the W by H rectangle from left, top counts as inside; the border argument is not
        // used.
        return mouseX < left || mouseY < top || mouseX >= left + W || mouseY >= top + H;
    }

    @Override
    public void removed() {
        // On a swap to the casino screen the container close is skipped, but audio, slot
        // visibility and the saved state are still handled.
        if (!switching) super.removed();
        audio.stopAll();
        SlotMenu.slotsVisible = true;
        ClientHandler.lastState = view.copy();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the screen is open.
        return false;
    }

    void text(GuiGraphics g, Component c, int x, int y, int color, float scale) {
        draw(g, Ui.body(c), x, y, color, scale);
    }

    void title(GuiGraphics g, Component c, int x, int y, int color, float scale) {
        draw(g, Ui.title(c), x, y, color, scale);
    }

    private void draw(GuiGraphics g, Component c, int x, int y, int color, float scale) {
        g.pose().pushPose();
        // z = 150 lifts text above fills drawn at z = 0 in the same layer.
        g.pose().translate(x, y, 150);
        g.pose().scale(scale, scale, 1);
        g.drawCenteredString(font, c, 0, 0, color);
        g.pose().popPose();
    }

    void textFit(GuiGraphics g, Component c, int x, int y, int color, float scale, int maxWidth) {
        c = Ui.body(c);
        float s = scale;
        // Shrinks only when too wide: 400 units of text at scale 1 with maxWidth 330 is drawn at
        // 0.825.
        if (font.width(c) * s > maxWidth) s = (float) maxWidth / Math.max(1, font.width(c));
        draw(g, c, x, y, color, s);
    }

    int wrap(GuiGraphics g, Component c, int x, int y, int maxWidth, int color, float scale) {
        // Splits at maxWidth divided by scale, so lines fit maxWidth once scaled.
        var lines = font.split(Ui.body(c), (int) (maxWidth / scale));
        // Line spacing is 10 units scaled and rounded up, so scale 0.75 gives 8; the return value
        // is the total height used.
        int step = (int) Math.ceil(10 * scale);
        for (int i = 0; i < lines.size(); i++) {
            g.pose().pushPose();
            g.pose().translate(x, y + i * step, 150);
            g.pose().scale(scale, scale, 1);
            g.drawCenteredString(font, lines.get(i), 0, 0, color);
            g.pose().popPose();
        }
        return lines.size() * step;
    }

    void button(GuiGraphics g, int x, int y, int width, int height, String label, boolean enabled,
                boolean hover, int back) {
        // Disabled buttons ignore hover and use a fixed grey.
        int fill = enabled ? (hover ? brighten(back, 40) : back) : 0xFF2C2C2A;
        g.fillGradient(x, y, x + width, y + height, brighten(fill, 35), fill);
        g.fill(x, y + height - 2, x + width, y + height, 0x50000000);
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0x40FFFFFF);
        frame(g, x, y, width, height, enabled ? 0xFF1A0F05 : 0xFF444441);
        MutableComponent label2 = Ui.body(label);
        // Labels wider than the button minus 6 units are scaled down to fit; narrower ones stay at
        // scale 1.
        float s = font.width(label2) > width - 6 ? (float) (width - 6) / font.width(label2) : 1;
        g.pose().pushPose();
        // Lifting by 4*s centres text about 8 units tall vertically.
        g.pose().translate(x + width / 2f, y + height / 2f - 4 * s, 150);
        g.pose().scale(s, s, 1);
        g.drawCenteredString(font, label2, 0, 0, enabled ? WHITE : 0xFF888780);
        g.pose().popPose();
    }

    void playButton(GuiGraphics g, int x, int y, int width, int height, Component label, boolean enabled,
                    boolean hover, int accent, long now) {
        if (enabled) {
            // The glow alpha pulses between 20 and 100.
            int pulse = 60 + (int) (40 * Mth.sin(now / 250f));
            g.fill(x - 3, y - 3, x + width + 3, y + height + 3, argb(pulse, accent));
        }
        // The accent's alpha byte is forced to opaque, so accent() may return a colour with or
        // without alpha.
        int base = enabled ? (hover ? brighten(accent | 0xFF000000, 40) : (accent | 0xFF000000)) : 0xFF2C2C2A;
        g.fillGradient(x, y, x + width, y + height, brighten(base, 60), base);
        g.fill(x + 2, y + 2, x + width - 2, y + 4, 0x50FFFFFF);
        frame(g, x, y, width, height, 0xFF1A0F05);
        MutableComponent title = Ui.title(label);
        // Fits the label into the width minus 10 units, but never scales it above 1.25.
        float s = Math.min(1.25f, (float) (width - 10) / Math.max(1, font.width(title)));
        draw(g, title, x + width / 2, (int) (y + height / 2f - 4.5f * s), enabled ? WHITE : 0xFF888780, s);
    }

    static void frame(GuiGraphics g, int x, int y, int width, int height, int color) {
        // Four one-unit edges; the sides skip the corners already covered by the top and bottom.
        g.fill(x, y, x + width, y + 1, color);
        g.fill(x, y + height - 1, x + width, y + height, color);
        g.fill(x, y + 1, x + 1, y + height - 1, color);
        g.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    static void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int thickness) {
        // Draws one square per unit along the longer axis: from (200,120) to (460,120) that is 261
        // squares.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / Math.max(1, steps);
            int y = y1 + (y2 - y1) * i / Math.max(1, steps);
            // For even thickness 6 the square spans x-3..x+3.
            g.fill(x - thickness / 2, y - thickness / 2, x + (thickness + 1) / 2, y + (thickness + 1) / 2, color);
        }
    }

    static void sprite(GuiGraphics g, ResourceLocation sheet, float x, float y, float w, float h,
                       int u, int v, int uw, int vh, float opacity) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1, 1, 1, opacity);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // Scales the uw by vh source region to the requested w by h size.
        g.pose().scale(w / uw, h / vh, 1);
        g.blit(sheet, 0, 0, uw, vh, u, v, uw, vh, 512,
                sheet.getPath().endsWith("tiles.png") ? 128 : sheet.getPath().endsWith("flight.png") ? 256 : 512);
        g.pose().popPose();
        // Resets the shader colour so the opacity does not carry over to later draws.
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    static int brighten(int color, int amount) {
        int r = Math.min(255, (color >> 16 & 255) + amount);
        int gv = Math.min(255, (color >> 8 & 255) + amount);
        int b = Math.min(255, (color & 255) + amount);
        // Adds to each channel with a cap at 255 and keeps alpha: 0xFF534AB7 plus 40 gives
        // 0xFF7B72DF.
        return (color & 0xFF000000) | r << 16 | gv << 8 | b;
    }

    static int argb(int alpha, int color) {
        // The colour's own alpha byte is discarded and replaced by the clamped alpha.
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }
}
