/*
 * Runs the client side of piloting. View packets from the server start, update or end a session.
 * While a session is active, each client tick pins the player's body, sends the movement keys and
 * look angles to the server, and beeps when the signal is weak. Mouse turning goes into the static
 * yaw and pitch, the player's own movement and interaction inputs are suppressed, and a HUD draws
 * telemetry, a crosshair and noise. Each render frame moves the private camera entity between the
 * last two view packets. All state is static, and close() clears it and restores the player's
 * camera.
 */
package ru.zentedex.geran.fpv;

import java.util.Locale;
import java.util.Random;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import ru.zentedex.geran.GeranMod;

@EventBusSubscriber(modid = "zentedex_geran", value = Dist.CLIENT)
public final class FpvClient {
    /**
     * These hold the latest and previous view packets; frame() interpolates between them, and
     * active() depends on the latest one.
     */
    static ViewPacket state;
    static ViewPacket previousState;
    /**
     * These are System.nanoTime stamps of when previousState and state arrived.
     */
    static long previousAt;
    static long receivedAt;
    static FpvCameraEntity camera;
    static CameraType previousCameraType;
    /**
     * These look angles in degrees belong to the client. Packets seed them only when a session
     * starts, and after that they go to the server every tick.
     */
    static float yaw;
    static float pitch;
    /**
     * Incremented before each ControlPacket is built, so the first packet of a session carries 1.
     */
    static int sequence;
    static int ticks;
    static float zoom = 1f;
    static boolean requestedExit;
    /**
     * Holds the player's position at session start; holdBody() keeps the body there.
     */
    static Vec3 anchor;

    public static boolean active() {
        return state != null && state.active();
    }

    /**
     * An inactive packet, or a missing level or player, ends the session. Otherwise the packet
     * becomes the newest half of the interpolation pair.
     */
    public static void view(ViewPacket packet) {
        Minecraft client = Minecraft.getInstance();
        if (!packet.active() || client.level == null || client.player == null) {
            close();
            return;
        }
        // Setup runs only when no session is active, so later packets do not reset the angles, the
        // zoom or the saved camera type.
        if (!active()) {
            anchor = client.player.position();
            yaw = packet.yaw();
            pitch = packet.pitch();
            previousCameraType = client.options.getCameraType();
            camera = new FpvCameraEntity(client.level);
            camera.setInvisible(true);
            sequence = 0;
            requestedExit = false;
            zoom = 1f;
            client.options.setCameraType(CameraType.FIRST_PERSON);
        }
        boolean first = state == null;
        previousState = state == null ? packet : state;
        previousAt = receivedAt;
        receivedAt = System.nanoTime();
        // With no earlier packet, previousState is the packet itself and its stamp is set 100 ms
        // back, so the camera starts still at the drone's position.
        if (first) previousAt = receivedAt - 100_000_000L;
        state = packet;
        // The camera is placed directly only on the first packet, and frame() moves it after that.
        // Eye height is subtracted so the eye, not the feet, ends up at cameraHeight above the
        // drone.
        if (first) camera.setPos(packet.x(), packet.y() - camera.getEyeHeight()
                + cameraHeight(FpvType.of(packet.model())), packet.z());
        camera.point(yaw, pitch);
        // If anything else has taken over as camera entity, the camera is set again.
        if (client.getCameraEntity() != camera) client.setCameraEntity(camera);
    }

    /** Удерживает тело игрока на месте, пока он управляет дроном. */
    public static void holdBody() {
        Minecraft client = Minecraft.getInstance();
        if (!active() || anchor == null || client.player == null) return;
        client.player.setPos(anchor);
        client.player.setDeltaMovement(Vec3.ZERO);
        client.player.fallDistance = 0f;
    }

    /**
     * Camera entity and camera type are restored only if a camera was created. sequence, yaw and
     * zoom are left for the next setup to reset.
     */
    static void close() {
        Minecraft client = Minecraft.getInstance();
        if (camera != null) {
            if (client.player != null) client.setCameraEntity(client.player);
            if (previousCameraType != null) client.options.setCameraType(previousCameraType);
        }
        anchor = null;
        state = null;
        previousState = null;
        camera = null;
        previousCameraType = null;
        requestedExit = false;
    }

    /**
     * Returns true when the mouse turn is used for the drone view. Deltas are scaled by 0.15 and
     * pitch is held between -85 and 90 degrees; for example, a pitch delta of 100 adds 15 degrees.
     */
    public static boolean turn(Entity entity, double yawDelta, double pitchDelta) {
        Minecraft client = Minecraft.getInstance();
        if (!active() || entity != client.player && entity != camera) return false;
        yaw += (float) yawDelta * 0.15f;
        pitch = Mth.clamp(pitch + (float) pitchDelta * 0.15f, -85f, 90f);
        if (camera != null) camera.point(yaw, pitch);
        return true;
    }

    /**
     * Polls the raw GLFW key state directly rather than going through key bindings, so rebinding
     * keys does not change the drone controls.
     */
    static boolean key(int code) {
        return GLFW.glfwGetKey(Minecraft.getInstance().getWindow().getWindow(), code) == GLFW.GLFW_PRESS;
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Pre event) {
        if (!active()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            close();
            return;
        }
        // The body is pinned again on every tick, before any input is sent.
        holdBody();
        ticks++;
        // First person is forced each tick, so toggling the camera view cannot leave the drone
        // view.
        if (client.options.getCameraType() != CameraType.FIRST_PERSON)
            client.options.setCameraType(CameraType.FIRST_PERSON);
        if (client.screen != null || key(GLFW.GLFW_KEY_ESCAPE)) {
            // An open screen or Escape requests leaving the drone view, once.
            if (!requestedExit) {
                PacketDistributor.sendToServer(new ControlPacket(++sequence,
                        0, 0, 0, yaw, pitch, false, true));
                requestedExit = true;
            }
            return;
        }
        // Each axis is +1, 0 or -1 from a pair of opposing keys: W/S for forward, D/A for side and
        // Space/Left Shift for lift; holding both keys of a pair gives 0. Holding R sets drop.
        PacketDistributor.sendToServer(new ControlPacket(++sequence,
                (key(GLFW.GLFW_KEY_W) ? 1 : 0) - (key(GLFW.GLFW_KEY_S) ? 1 : 0),
                (key(GLFW.GLFW_KEY_D) ? 1 : 0) - (key(GLFW.GLFW_KEY_A) ? 1 : 0),
                (key(GLFW.GLFW_KEY_SPACE) ? 1 : 0) - (key(GLFW.GLFW_KEY_LEFT_SHIFT) ? 1 : 0),
                yaw, pitch, key(GLFW.GLFW_KEY_R), false));
        // Warning beep on weak signal, more frequent as it gets weaker.
        if (state.signal() < 0.2 && ticks % (state.signal() < 0.08 ? 5 : 12) == 0)
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BIT.value(), 1.7f));
    }

    /**
     * Clears the movement impulses, jump and sneak, so W, A, S, D, Space and Shift fly the drone
     * without moving the player's body.
     */
    @SubscribeEvent public static void input(MovementInputUpdateEvent event) {
        if (!active()) return;
        Input input = event.getInput();
        input.forwardImpulse = 0;
        input.leftImpulse = 0;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    /**
     * Draws the HUD bars, telemetry, help line, crosshair and weak-signal noise over the drone
     * view.
     */
    @SubscribeEvent public static void gui(RenderGuiEvent.Post event) {
        if (!active()) return;
        Minecraft client = Minecraft.getInstance();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        FpvType type = FpvType.of(state.model());
        graphics.fill(0, 0, width, 23, 0x99070D0B);
        graphics.fill(0, height - 26, width, height, 0xAA070D0B);
        // The channel is divided by 1000 and printed with three decimals; for example, 5800 shows
        // as 5.800 GHz.
        graphics.drawString(client.font, type.title + "  CH "
                + String.format(Locale.ROOT, "%.3f", state.channel() / 1000.0) + " GHz", 8, 8,
                0xFFB9FFD0);
        // Signal is a fraction shown times 100, and battery is divided by 240, so a raw battery
        // value of 24000 shows as 100%.
        graphics.drawString(client.font, String.format(Locale.ROOT,
                        "СКОР %.0f км/ч  ВЫС %.0f м  СВЯЗЬ %.0f%%  АКБ %.0f%%  БК %d",
                        state.speed(), state.height(), state.signal() * 100, state.battery() / 240.0,
                        state.ammo()), 8, height - 21, 0xFFB9FFD0);
        graphics.drawString(client.font, "МЫШЬ — обзор  WASD — полёт  ПРОБЕЛ/SHIFT — высота  R — сброс",
                8, height - 11, 0xFFD4DED6);
        int centerX = width / 2;
        int centerY = height / 2;
        // Four bars, each 6 pixels long, sit around the centre and form a crosshair with a gap in
        // the middle.
        graphics.fill(centerX - 9, centerY, centerX - 3, centerY + 1, 0xFFB9FFD0);
        graphics.fill(centerX + 4, centerY, centerX + 10, centerY + 1, 0xFFB9FFD0);
        graphics.fill(centerX, centerY - 9, centerX + 1, centerY - 3, 0xFFB9FFD0);
        graphics.fill(centerX, centerY + 4, centerX + 1, centerY + 10, 0xFFB9FFD0);
        // The number of noise lines grows as the signal drops below 0.2: a signal of 0.1 gives
        // (0.2 - 0.1) * 60 = 6 lines, and a signal of 0 gives 12.
        int noise = state.signal() < 0.2 ? (int) ((0.2 - state.signal()) * 60.0) : 0;
        // Seeding with ticks / 2 keeps one pattern for two ticks, so the noise changes at half the
        // tick rate instead of every frame.
        Random random = new Random(ticks / 2);
        for (int i = 0; i < noise; i++) {
            // Math.max keeps nextInt from receiving a zero bound.
            int x = random.nextInt(Math.max(1, width));
            int y = random.nextInt(Math.max(1, height));
            graphics.fill(x, y, Math.min(width, x + 3 + random.nextInt(30)), y + 1,
                    0x20DDDDDD);
        }
        if (state.signal() < 0.2)
            graphics.drawCenteredString(client.font, "СЛАБЫЙ СИГНАЛ — ВЕРНИТЕСЬ", centerX, 32,
                    0xFFFF5555);
    }

    /**
     * Starts a looping motor sound that follows the given drone.
     */
    public static void motor(FpvDrone drone) {
        Minecraft.getInstance().getSoundManager().play(new Motor(drone));
    }

    static class Motor extends AbstractTickableSoundInstance {
        final FpvDrone drone;

        /**
         * The sound is chosen by drone type: bomber, Mavic or any other type. Volume starts near
         * zero because tick() sets the real level.
         */
        Motor(FpvDrone drone) {
            super(SoundEvent.createVariableRangeEvent(GeranMod.id(
                    drone.type().bomber() ? "fpv_hexacopter_motor"
                            : drone.type() == FpvType.MAVIC
                            ? "fpv_mavic_motor" : "fpv_fpv_motor")),
                    SoundSource.NEUTRAL, RandomSource.create());
            this.drone = drone;
            looping = true;
            delay = 0;
            volume = 0.01f;
            pitch = drone.type().bomber() ? 0.6f : 1.3f;
            x = drone.getX();
            y = drone.getY();
            z = drone.getZ();
        }

        /**
         * Lets the sound start while its volume is 0, so the loop of a drone that is not flying
         * still runs.
         */
        @Override public boolean canStartSilent() { return true; }

        @Override public void tick() {
            // Stops the sound when the drone is removed or the client is in another level, so the
            // loop never outlives its entity.
            if (drone.isRemoved() || Minecraft.getInstance().level != drone.level()) {
                stop();
                return;
            }
            // The sound is silent unless the drone is flying, and bomber types play at double
            // volume. Pitch adds 0.2 times the speed, capped at 0.25; for example, a speed of 0.5
            // adds 0.1.
            volume = drone.flying() ? (drone.type().bomber() ? 2f : 1f) : 0f;
            // Высота тона растёт со скоростью дрона.
            pitch = (drone.type().bomber() ? 0.85f : 1f)
                    + (float) Math.min(0.25, drone.getDeltaMovement().length() * 0.2);
            x = drone.getX();
            y = drone.getY();
            z = drone.getZ();
        }
    }

    /**
     * While piloting, cancels attack, use and pick-block key actions and the hand swing, so clicks
     * do nothing to the world around the body.
     */
    @SubscribeEvent public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active()) return;
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    /**
     * Only the Mavic type zooms. Each scroll unit changes the zoom by 0.5 within 1 to 6, and the
     * event is cancelled so the hotbar slot does not change.
     */
    @SubscribeEvent public static void scroll(InputEvent.MouseScrollingEvent event) {
        if (!active() || FpvType.of(state.model()) != FpvType.MAVIC) return;
        zoom = Mth.clamp(zoom + (float) event.getScrollDeltaY() * 0.5f, 1f, 6f);
        event.setCanceled(true);
    }

    /**
     * The field of view is divided by the zoom, so a zoom of 2 halves it.
     */
    @SubscribeEvent public static void fov(ViewportEvent.ComputeFov event) {
        if (active() && FpvType.of(state.model()) == FpvType.MAVIC)
            event.setFOV(event.getFOV() / zoom);
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        close();
    }

    // LOWEST, то есть последним: наши углы камеры применяются поверх остальных.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cameraRoll(ViewportEvent.ComputeCameraAngles event) {
        // Roll is forced to 0, and yaw and pitch come from the client angles, replacing whatever
        // the camera entity would give.
        if (!active()) return;
        event.setRoll(0f);
        event.setYaw(yaw);
        event.setPitch(pitch);
    }

    /**
     * True when the given entity id is the drone named in the current view packet.
     */
    public static boolean controlled(int entityId) {
        return active() && state.entity() == entityId;
    }

    /**
     * Gives the camera's height above the drone: a fixed 0.18 for bomber types, otherwise 55% of
     * the type height; for example, a height of 0.4 gives 0.22.
     */
    static double cameraHeight(FpvType type) {
        return type.bomber() ? 0.18 : type.height * 0.55;
    }

    @SubscribeEvent public static void frame(RenderFrameEvent.Pre event) {
        if (!active() || camera == null || previousState == null) return;
        // Интерполяция между двумя последними пакетами с задержкой около 100 мс;
        // допускается небольшая экстраполяция вперёд (до 1.25 интервала).
        double target = System.nanoTime() - 100_000_000L;
        // alpha is the time from the previous stamp to 100 ms ago, divided by the gap between the
        // two stamps. For example, with stamps 50 ms apart and a target 60 ms after previousAt,
        // alpha is 1.2, which runs 20% past state. Math.max keeps the divisor from being zero.
        double alpha = Mth.clamp((target - previousAt) / Math.max(1.0, receivedAt - previousAt),
                0.0, 1.25);
        double x = Mth.lerp(alpha, previousState.x(), state.x());
        double y = Mth.lerp(alpha, previousState.y(), state.y());
        double z = Mth.lerp(alpha, previousState.z(), state.z());
        camera.setPos(x, y - camera.getEyeHeight()
                + cameraHeight(FpvType.of(state.model())), z);
        // Copying the new position into the old-position fields stops the renderer from blending
        // toward the previous tick's position, which would fight the per-frame interpolation.
        camera.xo = camera.getX();
        camera.yo = camera.getY();
        camera.zo = camera.getZ();
        camera.xOld = camera.getX();
        camera.yOld = camera.getY();
        camera.zOld = camera.getZ();
        camera.point(yaw, pitch);
    }
}
