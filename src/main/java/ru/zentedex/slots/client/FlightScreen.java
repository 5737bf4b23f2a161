/*
 * Runs a flight arcade round as a client-side replay of a server result. takeOff checks readiness
 * and credits, enters WAIT and sends the flight order. onResult unpacks the event script and
 * starts TAKEOFF. tickGame advances distance each frame, fires each scripted event through hit as
 * the plane reaches its x position, then enters FINAL, where the landed flag steers either a
 * descent to land or a dive to crash. renderGame draws from the same shared state (distance,
 * altitude, multiplier, events), and clickGame and onSpace route input back into takeOff, throttle
 * choice and leaving.
 */
package ru.zentedex.slots.client;

import com.mojang.math.Axis;

import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.arcade.FlightMath;
import ru.zentedex.slots.menu.SlotMenu;

/**
 * Pixel flight: one menu round is one run.
 * Takeoff sends a spin order, the server result carries the event script, and
 * the plane replays it: collectables, multipliers, missiles, then a landing or
 * a crash at the end of the script. The win only ever comes from the server
 * result; the drawing just replays it.
 */
public class FlightScreen extends ArcadeScreen {
    private static final ResourceLocation TEX = WsSlots.id("textures/gui/flight.png");

    // ── scene layout (GUI px) ──
    private static final int SCENE_Y = 24;
    /**
     * Top edge of the sea; the plane, the carriers and the event heights are all measured upward
     * from 22 px above it.
     */
    private static final int SEA_Y = 190;
    /**
     * Top of the control bar; the sea gradient ends here and every button row is placed relative
     * to it.
     */
    private static final int BAR_Y = 224;
    /**
     * Fixed screen x of the plane; the world scrolls past it, so the camera offset is dist minus
     * this value.
     */
    private static final int PLANE_X = 124;
    /**
     * Throttle factors applied to every distance step and to cloud drift, indexed by the speed
     * field.
     */
    private static final float[] SPEEDS = {0.7f, 1.0f, 1.5f, 2.4f};
    private static final String[] SPEED_KEYS = {
            "gui.wsslots.speed_1", "gui.wsslots.speed_2", "gui.wsslots.speed_3", "gui.wsslots.speed_4"
    };

    /**
     * Static, so the chosen throttle outlasts this screen instance; clickGame only sets it to 0–3,
     * matching SPEEDS and SPEED_KEYS.
     */
    private static int speed = 1;

    /**
     * IDLE accepts input, WAIT spans the gap until the result arrives, TAKEOFF, FLY and FINAL
     * replay the script, and LANDED or CRASHED hold the outcome before returning to IDLE.
     */
    private enum Phase { IDLE, WAIT, TAKEOFF, FLY, FINAL, LANDED, CRASHED }

    private Phase phase = Phase.IDLE;

    // ── the current round ──
    private CompoundTag result;
    /**
     * Each entry is read by hit as {kind, value, multiplier after the event in tenths}; empty
     * until the first result.
     */
    private int[][] events = new int[0][];
    /**
     * Index of the first event not yet reached; rendering draws only events from here on.
     */
    private int nextEvent;
    /**
     * Multiplier after the last event reached, taken straight from the script.
     */
    private double multiplier;
    /**
     * Eases toward multiplier each frame for the label above the plane.
     */
    private double shownMultiplier;
    /**
     * World distance flown this round in GUI px; it drives event triggers and the camera, and the
     * readout shows it doubled.
     */
    private double dist;
    /**
     * Altitude in plane units, 0.08 on the carrier deck; alt eases toward altTarget, and planeY
     * maps one unit to 140 px.
     */
    private double alt = 0.08, altTarget = 0.08;
    private long phaseAt;
    private long lastFrame;
    private float tilt;
    /**
     * Launch time of the inbound missile, or -1; it flies for 500 ms and explodes until 900 ms.
     */
    private long rocketAt = -1;
    /**
     * Start time of the floating pop text, or -1; it may lie in the future, so a missile's text
     * waits for impact.
     */
    private long popAt = -1;
    private String popText;
    private int popColor;
    /**
     * Distance at which a landing touches down; the landing carrier is drawn 60 px before it.
     */
    private double endDist;
    private long resultWin;

    private Random scenery = new Random(1);
    private final float[][] clouds = new float[7][]; // x, y, speed factor

    public FlightScreen(SlotMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Each cloud starts at x 0–420 and y 6–76 with a drift factor of 0.3–0.8 that also scales
        // its sprite size.
        for (int i = 0; i < clouds.length; i++) {
            clouds[i] = new float[]{random.nextFloat() * 420, 6 + random.nextFloat() * 70, 0.3f + random.nextFloat() * 0.5f};
        }
    }

    @Override
    Component gameTitle() {
        return Component.translatable("gui.wsslots.title_flight");
    }

    @Override
    int accent() {
        return 0x5CB8FF;
    }

    @Override
    boolean busy() {
        // Every phase but IDLE counts as busy, including the outcome display after a landing or a
        // crash.
        return phase != Phase.IDLE;
    }

    private float speedK() {
        return SPEEDS[speed];
    }

    // ── takeoff ──

    private void takeOff() {
        // Blocks a second takeoff while a round runs and while a big-win display is up.
        if (phase != Phase.IDLE || bigWinShowing()) return;
        // Both this readiness check and the credit check below reject the round locally with a
        // message, and nothing is sent.
        if (!arcade().getBoolean("ready")) {
            showMessage(Component.translatable("message.wsslots.calibrating").getString(), 0xFFFF6B6B);
            return;
        }
        if (balance() < bet()) {
            showMessage(Component.translatable("message.wsslots.no_credits").getString(), 0xFFFF6B6B);
            return;
        }
        // phaseAt starts the WAIT timeout that tickGame checks against 2500 ms.
        phase = Phase.WAIT;
        phaseAt = Util.getMillis();
        audio.play("ui_click", 1f, 0.6f); // throttle advances
        send(ArcadeService.ACT_FLIGHT, betIndex);
    }

    // ── result: rebuild the round script locally for the replay ──

    @Override
    void onResult(CompoundTag result) {
        if (result.getInt("game") != ArcadeService.GAME_FLIGHT) return;
        this.result = result;
        // Each event arrives as an int array tag, and getList is asked for only that tag type,
        // which the cast below relies on.
        ListTag list = result.getList("events", Tag.TAG_INT_ARRAY);
        events = new int[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            events[i] = ((IntArrayTag) list.get(i)).getAsIntArray();
        }
        scenery = new Random(result.getLong("seed"));
        nextEvent = 0;
        // Per-round state is reset when the result arrives, not at takeoff, so the replay starts
        // from the deck.
        multiplier = shownMultiplier = 0;
        dist = 0;
        alt = altTarget = 0.08;
        resultWin = result.getLong("win");
        // The last event sits at 200 + (n-1)·120; with 3 events that is 440, and endDist is 160 +
        // 360 + 120 = 640, 200 px past it.
        endDist = 160 + events.length * 120 + 120;
        phase = Phase.TAKEOFF;
        phaseAt = Util.getMillis();
        audio.play("takeoff", 1f, 0.9f);
        audio.engine(true, 0.8f, 0.3f);
    }

    /**
     * Events are 120 px apart, the first at 200, which is 60 px after TAKEOFF hands over at 140.
     */
    private double eventX(int i) { return 200 + i * 120; }

    // ── playhead ──

    @Override
    void tickGame(long now) {
        // Seconds since the last frame, 0 on the first frame and capped at 0.1 s, so a long pause
        // moves the plane at most 24 px at top throttle (100 × 2.4 × 0.1).
        double dt = lastFrame == 0 ? 0 : Math.min(0.1, (now - lastFrame) / 1000.0);
        lastFrame = now;

        // Exponential easing scaled by frame time.
        shownMultiplier += (multiplier - shownMultiplier) * Math.min(1, dt * 8);
        // Altitude eases at rate 2.2 per second; tilt chases -3 times the altitude still to gain,
        // so it settles back to 0 as alt reaches its target.
        alt += (altTarget - alt) * Math.min(1, dt * 2.2);
        tilt += ((float) (altTarget - alt) * -3f - tilt) * (float) Math.min(1, dt * 5);

        for (float[] c : clouds) {
            // Clouds drift slowly while idle and at 60 px/s times the throttle in flight, scaled
            // by their own factor; past x -140 they respawn at 400–480.
            c[0] -= dt * (phase == Phase.IDLE ? 6 : 60 * speedK()) * c[2];
            if (c[0] < -140) { c[0] = 400 + random.nextFloat() * 80; c[1] = 6 + random.nextFloat() * 70; }
        }

        // Music plays only while idle with no big win; any other phase requests no track.
        if (SlotScreen.musicOn && phase == Phase.IDLE && !bigWinShowing()) audio.music("music_flight", 0.4f);
        else if (phase != Phase.IDLE) audio.music(null, 0);

        switch (phase) {
            case WAIT -> {
                if (now - phaseAt > 2500) phase = Phase.IDLE; // the server never answered
            }
            case TAKEOFF -> {
                // Takeoff climbs toward 0.45 and hands over to FLY at 140 px, before the first
                // event at 200.
                dist += dt * 90 * speedK();
                altTarget = 0.45;
                audio.engine(true, 0.9f + (float) alt * 0.3f, 0.3f);
                if (dist >= 140) phase = Phase.FLY;
            }
            case FLY -> {
                dist += dt * 100 * speedK();
                audio.engine(true, 0.95f + (float) alt * 0.25f, 0.28f);
                // At most one event fires per frame; hit also sets the multiplier from the event.
                if (nextEvent < events.length && dist >= eventX(nextEvent)) hit(events[nextEvent++], now);
                if (rocketAt >= 0 && now - rocketAt > 900) rocketAt = -1;
                // FINAL begins 80 px after the last event; with an empty script eventX(-1) is 80,
                // so FINAL starts at 160.
                if (nextEvent >= events.length && dist >= eventX(events.length - 1) + 80) {
                    phase = Phase.FINAL;
                    phaseAt = now;
                    if (!result.getBoolean("landed")) audio.play("missile", 0.7f, 0.5f);
                }
            }
            case FINAL -> {
                dist += dt * 90 * speedK();
                boolean landed = result.getBoolean("landed");
                // fk ramps from 0 to 1 over the last 120 px before endDist; with endDist 640 and
                // dist 580, fk is 0.5, so a landing targets 0.23 and a crash 0.05.
                double fk = Mth.clamp((dist - (endDist - 120)) / 120, 0, 1);
                altTarget = landed ? Mth.lerp(fk, 0.4, 0.06) : Mth.lerp(fk, 0.35, -0.25);
                if (landed && dist >= endDist) land(now);
                // A crash is triggered by the eased altitude, not by distance, once it sinks below
                // -0.05; the target bottoms out at -0.25.
                if (!landed && alt < -0.05) crash(now);
            }
            case LANDED, CRASHED -> {
                // After touchdown the plane rolls on at a speed that decays from 20 px/s to zero
                // over 1.5 s.
                if (phase == Phase.LANDED) dist += dt * 20 * Math.max(0, 1 - (now - phaseAt) / 1500.0);
                // The outcome holds for 1.8 s and for as long as a big win shows.
                if (now - phaseAt > 1800 && !bigWinShowing()) phase = Phase.IDLE;
            }
            default -> {}
        }
    }

    /** A flight event reaches the plane. */
    private void hit(int[] e, long now) {
        double before = multiplier;
        // e[2] is in tenths, so 25 shows as x2.5; before keeps the prior value for the missile
        // text.
        multiplier = e[2] / 10.0;
        int kind = e[0], val = e[1];
        float px = PLANE_X, py = planeY();
        if (kind == FlightMath.ADD) { // collectable
            // Value is in tenths: 10 and up is tier 4, 5–9 tier 3, 2–4 tier 2, else tier 1; the
            // tier picks the sound and the climb at 0.04 per tier.
            int tier = val >= 10 ? 4 : val >= 5 ? 3 : val >= 2 ? 2 : 1;
            audio.play("collect_" + tier, 1f, 0.8f);
            altTarget = Math.min(0.85, altTarget + 0.04 * tier);
            // trim prints value 5 as +0.5 and value 10 as +1.
            pop("+" + trim(val / 10.0), 0xFFD25A, now);
            burst(px + 10, py, 0xFFD25A, 14, false);
        } else if (kind == FlightMath.MULT) { // multiplier gate
            // The gate value is the factor, and the sound is picked by value minus one, capped at
            // 4, so x2 plays collect_m1.
            audio.play("collect_m" + Math.min(4, val - 1), 1f, 0.9f);
            altTarget = Math.min(0.88, altTarget + 0.12);
            pop("x" + val, 0xD06BFF, now);
            burst(px + 10, py, 0xD06BFF, 22, false);
            if (val >= 4) shake(2f, 300);
        } else { // missile
            rocketAt = now;
            audio.play("missile", 1f, 0.9f); // launch rush...
            // The missile sprite takes 500 ms to reach the plane, so the impact sound and the pop
            // text are delayed to match.
            audio.later(500, "pop", 0.6f, 0.8f); // ...and the impact when it arrives
            altTarget = Math.max(0.15, altTarget - 0.15);
            // The ÷2 text is used only when the multiplier before the hit was above zero.
            pop(before > 0 ? "÷2" : "!", 0xFF5A4A, now + 500);
            shake(4f, 400);
        }
    }

    private void pop(String text, int color, long at) {
        popText = text;
        popColor = color;
        popAt = at;
    }

    private void land(long now) {
        phase = Phase.LANDED;
        phaseAt = now;
        audio.engine(false, 1f, 0);
        audio.play("landing", 1f, 0.9f);
        long win = resultWin;
        reveal(Long.MAX_VALUE);
        // When the win is not a big win, the sound tier is win over bet: 500 on a 100 bet gives 5
        // and win_big, 150 gives win_medium, less gives win_small; the divisor is at least 1.
        if (!bigWin(win, result.getLong("bet"))) {
            double m = (double) win / Math.max(1, result.getLong("bet"));
            audio.later(400, m >= 5 ? "win_big" : m >= 1.5 ? "win_medium" : "win_small", 1f, 0.8f);
            if (win > 0) audio.later(500, "coins", 1.1f, 0.4f);
        }
        burst(PLANE_X, planeY(), 0xFFD25A, 40, true);
    }

    private void crash(long now) {
        phase = Phase.CRASHED;
        phaseAt = now;
        audio.engine(false, 1f, 0);
        audio.play("splash", 1f, 0.9f);
        reveal(Long.MAX_VALUE);
        burst(PLANE_X, SEA_Y, 0xBEE6FF, 50, false);
        shake(3f, 400);
    }

    private float planeY() {
        // At alt 0.08 the plane sits about 11 px above the deck line at SEA_Y - 22; each altitude
        // unit is 140 px.
        return (float) (SEA_Y - 22 - alt * 140);
    }

    // ── drawing ──

    @Override
    void renderGame(GuiGraphics g, long now, int mx, int my) {
        // sky
        g.fillGradient(0, 0, 400, SEA_Y, 0xFF2A7AD0, 0xFFBEE6FF);
        // sun
        int sx = 320, sy = 58;
        for (int r = 30; r > 0; r -= 6) g.fill(sx - r, sy - r, sx + r, sy + r, argb(18, 0xFFF0A0));
        g.fill(sx - 8, sy - 8, sx + 8, sy + 8, 0xFFFFF4C0);
        // clouds
        for (float[] c : clouds) sprite(g, TEX, c[0], SCENE_Y + c[1], 128 * c[2], 60 * c[2],
                256, 0, 128, 60, 0.85f);
        // sea
        g.fillGradient(0, SEA_Y, 400, BAR_Y, 0xFF1A6AB0, 0xFF0A2A50);
        // Subtracting cam turns a world x into a screen x with the plane held at PLANE_X.
        double cam = dist - PLANE_X;
        for (int i = 0; i < 24; i++) {
            // Dashes wrap over a 440 px strip; Java's % keeps the sign, so with cam 100 dash 0
            // gives -100, shifted to 340.
            double wx = ((i * 40) - cam * 1.0) % 440;
            if (wx < -40) wx += 440;
            int y = SEA_Y + 4 + (i % 4) * 7;
            g.fill((int) wx, y, (int) wx + 10 + i % 3 * 4, y + 1, 0x60FFFFFF);
        }
        // carriers
        drawCarrier(g, -40 - cam);
        // The landing carrier appears only when there is a script; the takeoff carrier sits at
        // world x -40.
        if (events.length > 0) drawCarrier(g, endDist - 60 - cam);

        // events ahead
        for (int i = nextEvent; i < events.length; i++) {
            double ex = eventX(i) - cam;
            // Event positions grow with the index, so drawing stops at the first event past the
            // right edge.
            if (ex > 430) break;
            int[] e = events[i];
            // visual heights are deterministic from the event index and the round seed
            double horizon = 0.3 + 0.5 * new Random(i * 31L + (result == null ? 0 : result.getLong("seed"))).nextDouble();
            double ey = SEA_Y - 22 - horizon * 130;
            float bob = Mth.sin(now / 300f + i) * 3;
            if (e[0] == FlightMath.ROCKET) { // missile
                // Missiles are drawn only between the plane and the right edge.
                if (ex < 410 && ex > PLANE_X) sprite(g, TEX, (float) ex - 22, (float) ey + bob - 10, 44, 20,
                        0, 192, 72, 32, 1f);
            } else {
                // Icon column: collectables worth 1, 2 or 5 use columns 0–2 and any other value
                // uses column 3; gates use 3 + (value - 1), at least 4, so x2 is column 4.
                int col = e[0] == FlightMath.ADD
                        ? switch (e[1]) {
                            case 1 -> 0;
                            case 2 -> 1;
                            case 5 -> 2;
                            default -> 3;
                        }
                        : 3 + Math.max(1, e[1] - 1);
                sprite(g, TEX, (float) ex - 16, (float) ey + bob - 16, 32, 32, col * 64, 128, 64, 64, 1f);
            }
        }

        // the rocket, if one is inbound
        if (rocketAt >= 0) {
            // t runs from 0 to 1 over 500 ms as the rocket slides from x 400 to the plane; from
            // 500 to 900 ms a blast grows from 6 to 28 px while fading.
            float t = Mth.clamp((now - rocketAt) / 500f, 0, 1);
            if (t < 1) sprite(g, TEX, Mth.lerp(t, 400f, PLANE_X), planeY() - 6, 36, 16, 0, 192, 72, 32, 1f);
            else if (now - rocketAt < 900) {
                float bt = (now - rocketAt - 500) / 400f;
                int br = (int) (6 + 22 * bt);
                g.fill(PLANE_X + 20 - br, (int) planeY() - br, PLANE_X + 20 + br, (int) planeY() + br,
                        argb((int) (220 * (1 - bt)), 0xFF8A3A));
                g.fill(PLANE_X + 20 - br / 2, (int) planeY() - br / 2, PLANE_X + 20 + br / 2, (int) planeY() + br / 2,
                        argb((int) (255 * (1 - bt)), 0xFFF0A0));
            }
        }

        // the plane
        if (phase != Phase.CRASHED || now - phaseAt < 200) {
            // After a crash the plane stays drawn for 200 ms, then only the splash remains.
            float py = planeY();
            var pose = g.pose();
            pose.pushPose();
            pose.translate(PLANE_X, py, 0);
            pose.mulPose(Axis.ZP.rotation(Mth.clamp(tilt, -0.5f, 0.5f)));
            sprite(g, TEX, -30, -15, 60, 30, 0, 0, 96, 48, 1f);
            // Propeller blur, shown outside IDLE, cycles through three heights every 30 ms.
            if (phase != Phase.IDLE) g.fill(28, -9 + (int) (now / 30 % 3), 30, 9 - (int) (now / 30 % 3), 0x90FFFFFF);
            pose.popPose();
            // The multiplier label shows from takeoff on, not while idle or waiting.
            if (phase != Phase.IDLE && phase != Phase.WAIT) {
                g.fill(PLANE_X - 24, (int) py - 36, PLANE_X + 24, (int) py - 20, 0xD0140A26);
                frame(g, PLANE_X - 24, (int) py - 36, 48, 16, 0xFFFFD25A);
                title(g, Component.literal("x" + String.format(Locale.ROOT, "%.1f", shownMultiplier)), PLANE_X, (int) py - 32, 0xFFFFD25A, 1f);
            }
        }

        // Pop text waits for popAt, then rises 26 px and fades over 1 s while growing.
        if (popAt >= 0 && now >= popAt && now - popAt < 1000) {
            float t = (now - popAt) / 1000f;
            title(g, Component.literal(popText), PLANE_X + 36, (int) (planeY() - 24 - 26 * t),
                    argb((int) (255 * (1 - t)), popColor), 1.6f + t * 0.6f);
        }

        // HUD + panel
        renderHud(g, now);
        renderControls(g, now, mx, my);
        if (phase == Phase.LANDED || phase == Phase.CRASHED) {
            renderOutcome(g, now);
        }
    }

    private void drawCarrier(GuiGraphics g, double wx) {
        if (wx > 410 || wx < -130) return;
        sprite(g, TEX, (float) wx, SEA_Y - 22, 120, 30, 0, 64, 200, 50, 1f);
    }

    private void renderHud(GuiGraphics g, long now) {
        g.fill(6, 28, 128, 58, 0xA0140A26);
        frame(g, 6, 28, 122, 30, 0x805CB8FF);
        // The readout is alt × 900, floored at 0, so cruising at 0.45 reads 405.
        int altitude = (int) Math.max(0, alt * 900);
        int d = (int) (dist * 2);
        g.drawString(font, Ui.body(Component.translatable("gui.wsslots.altitude", altitude)), 12, 33, 0xFFBEE6FF, false);
        g.drawString(font, Ui.body(Component.translatable("gui.wsslots.distance", d)), 12, 45, 0xFFBEE6FF, false);
        // result is only ever assigned, never cleared, so the hint shows only before the first
        // round on this screen.
        if (phase == Phase.IDLE && result == null) {
            g.fill(60, 84, 340, 140, 0xB0140A26);
            title(g, Component.translatable("gui.wsslots.flight_hint"), 200, 92, 0xFFFFFFFF, 1.1f);
            wrap(g, Component.translatable("gui.wsslots.flight_hint2"), 200, 108, 260, 0xFFDDE6FF, 0.9f);
        }
    }

    private void renderOutcome(GuiGraphics g, long now) {
        // Outcome text scales in over 300 ms from the landing or crash.
        float t = Mth.clamp((now - phaseAt) / 300f, 0, 1);
        if (phase == Phase.LANDED) {
            title(g, Component.translatable("gui.wsslots.landed"), 200, 70, 0xFF5CFF9A, 1.5f * t + 0.3f);
            title(g, Component.literal("+" + SlotScreen.fmt(resultWin) + " ₽"), 200, 94, 0xFFFFD25A, 2f * t + 0.2f);
        } else {
            title(g, Component.translatable("gui.wsslots.crashed"), 200, 82, 0xFFFF6B6B, 1.5f * t + 0.3f);
        }
    }

    private void renderControls(GuiGraphics g, long now, int mx, int my) {
        g.fillGradient(0, BAR_Y, 400, 270, 0xF0140A26, 0xFF0A0418);
        g.fill(0, BAR_Y, 400, BAR_Y + 1, 0xFF5CB8FF);
        // Controls draw as enabled only when idle with no big win showing.
        boolean idle = phase == Phase.IDLE && !bigWinShowing();

        renderBet(g, 10, BAR_Y + 10, mx, my, idle);

        // throttle
        for (int i = 0; i < 4; i++) {
            int bx = 114 + i * 28;
            boolean sel = speed == i;
            button(g, bx, BAR_Y + 8, 26, 20, ">".repeat(i + 1), true,
                    in(mx, my, bx, BAR_Y + 8, bx + 26, BAR_Y + 28), sel ? 0xFFBA7517 : 0xFF2A2350);
        }
        text(g, Component.translatable(SPEED_KEYS[speed]), 168, BAR_Y + 32, 0xFFB9B0D8, 0.85f);

        playButton(g, 234, BAR_Y + 7, 100, 32,
                Component.translatable(idle ? "gui.wsslots.takeoff" : "gui.wsslots.in_flight"),
                idle, in(mx, my, 234, BAR_Y + 7, 334, BAR_Y + 39), 0xFF2E8A3A, now);
        button(g, 342, BAR_Y + 10, 50, 26, Component.translatable("gui.wsslots.back").getString(),
                idle, in(mx, my, 342, BAR_Y + 10, 392, BAR_Y + 36), 0xFF534AB7);
    }

    @Override
    boolean clickGame(double mx, double my, int button) {
        // Throttle buttons work in any phase, bet changes only when idle, and takeoff is guarded
        // inside takeOff.
        boolean idle = phase == Phase.IDLE;
        if (idle && clickBet(mx, my, 10, BAR_Y + 10)) return true;
        for (int i = 0; i < 4; i++) {
            int bx = 114 + i * 28;
            if (in(mx, my, bx, BAR_Y + 8, bx + 26, BAR_Y + 28)) {
                speed = i;
                audio.play("ui_click", 1f + i * 0.1f, 0.5f);
                return true;
            }
        }
        if (in(mx, my, 234, BAR_Y + 7, 334, BAR_Y + 39)) {
            takeOff();
            return true;
        }
        if (in(mx, my, 342, BAR_Y + 10, 392, BAR_Y + 36)) {
            backToCasino();
            return true;
        }
        return false;
    }

    @Override
    void onSpace() {
        takeOff();
    }

    @Override
    void onBigWinDone() {
        // Moving phaseAt 1.5 s back leaves 300 ms of the 1.8 s outcome hold once the big win ends.
        if (phase == Phase.LANDED) phaseAt = Util.getMillis() - 1500;
    }

    private static String trim(double v) {
        // Whole values print without decimals and others with one: 1.0 gives "1", 0.5 gives "0.5".
        return v == Math.floor(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

}
