/*
 * Turns server messages into client-only effects: an apparition entity drawn in the world, delayed
 * positional sounds, a full-screen scare overlay and an echoed chat line. Each incoming
 * manifestation or attack calls reset and then refills the shared static state (ghost, cue list,
 * clock, scare counters, eventLevel). The client tick handler advances the clock, plays due cues
 * and moves, turns and removes the ghost, while render and overlay draw from that same state.
 * While a level and player exist, the tick handler also sends the current consent settings to the
 * server whenever they or the level change. All event state is dropped when the level changes, the
 * player dies, events are turned off, or on logout.
 */
package ru.zentedex.herobrine;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "zentedex_herobrine", value = Dist.CLIENT)
public final class HorrorClient {
    /**
     * Sprite sheet for the scare overlay; each sprite samples a band of rows from sourceY, always
     * at the full TEXTURE_WIDTH.
     */
    private static final ResourceLocation SCARE_TEXTURE = ResourceLocation.fromNamespaceAndPath("zentedex_herobrine",
            "textures/gui/attack_scare.png");
    /**
     * Delayed sounds, each stamped with the absolute clock tick it is due on; tick plays and
     * removes them.
     */
    private static final List<Cue> cues = new ArrayList<>();
    /**
     * Client-side apparition; this class never adds it to the level, so tick and render drive it
     * by hand.
     */
    private static Apparition ghost;
    /**
     * Lifetime left for the ghost, decremented once per unpaused tick.
     */
    private static int remaining;
    private static int age;
    /**
     * Consecutive ticks the player has looked straight at the ghost; any tick of looking away
     * resets it to 0.
     */
    private static int lookTicks;
    /**
     * Kind of the last manifestation; it picks the movement and vanish rules in tick.
     */
    private static int mode;
    /**
     * Ticks since the last reset; cues compare against it, and reset clears both together.
     */
    private static int clock;
    /**
     * Counts down from ScareAnimation.duration; overlay turns the remainder back into elapsed
     * time.
     */
    private static int scareTicks;
    private static int scareVariant;
    /**
     * Level the running effect belongs to; when it differs from the current level, tick resets and
     * render and overlay draw nothing.
     */
    private static ClientLevel eventLevel;
    /**
     * Level and consent last sent to the server, kept so a packet goes out only on a change.
     */
    private static ClientLevel consentLevel;
    private static HorrorConsent sent;
    /**
     * Created on first render and closed on logout.
     */
    private static ByteBufferBuilder builder;
    private static MultiBufferSource.BufferSource buffers;

    public static void receive(Manifestation event) {
        Minecraft client = Minecraft.getInstance();
        // CLEAR wipes state before any level, distance or config check, so it works even when
        // events are off.
        if (event.kind() == Manifestation.CLEAR) {
            reset();
            return;
        }
        if (client.level == null || client.player == null || !client.player.isAlive() || !HorrorConfig.receiveEvents() ||
                !client.level.dimension().location().equals(event.dimension())) return;
        Vec3 place = new Vec3(event.x(), event.y(), event.z());
        // Events more than 64 blocks away (squared distance 4096) are ignored.
        if (client.player.distanceToSqr(place) > 64 * 64) return;
        // A new event replaces whatever was running, including queued cues.
        reset();
        eventLevel = client.level;
        mode = event.kind();
        // With apparitions hidden, these kinds produce nothing at all, since their sounds are
        // queued only inside this branch.
        if ((mode == Manifestation.SILHOUETTE || mode == 5 || mode == 6 || mode == 10 || mode == 11) && HorrorConfig.showApparitions()) {
            ghost = new Apparition(HerobrineMod.APPARITION.get(), client.level);
            ghost.setPos(place);
            remaining = event.ticks();
            lookTicks = 0;
            age = 0;
            // Turned toward the player at spawn so the first rendered frame already faces them.
            facePlayer();
            if (mode == 6 || mode == 10) {
                cue(0, SoundEvents.ENDERMAN_STARE, place, 0.65F);
                cue(30, SoundEvents.WARDEN_ATTACK_IMPACT, client.player.position(), 0.6F);
            }
            if (mode == 5 || mode == 11) cue(0, SoundEvents.WARDEN_NEARBY_CLOSE, place, 0.65F);
        }
        // Five steps 9 ticks apart (delays 0, 9, 18, 27, 36), each 0.3 blocks further along x.
        if (mode == Manifestation.STEPS) for (int index = 0; index < 5; index++) cue(index * 9, SoundEvents.STONE_STEP, place.add(index * 0.3, 0.0, 0.0), 0.75F);
        if (mode == Manifestation.WHISPER) { cue(0, SoundEvents.VEX_AMBIENT, place, 0.48F); cue(20, SoundEvents.WARDEN_LISTENING, place, 0.65F); }
        if (mode == Manifestation.DISTANT) cue(0, SoundEvents.AMBIENT_CAVE.value(), place, 0.6F);
        // Six door sounds in two bursts: delays 0, 7, 14, then 40, 49, 58.
        if (mode == 7) for (int index = 0; index < 6; index++) cue(index < 3 ? index * 7 : 40 + (index - 3) * 9, SoundEvents.WOODEN_DOOR_CLOSE, place, 0.6F);
        if (mode == 8) { cue(0, SoundEvents.WARDEN_NEARBY_CLOSE, place, 0.5F); cue(45, SoundEvents.VEX_AMBIENT, place, 0.55F); cue(95, SoundEvents.WARDEN_NEARBY_CLOSE, place, 0.6F); }
        // Seven heartbeats 18 ticks apart at the player, pitch rising from 0.75 to 0.96.
        if (mode == 9) for (int index = 0; index < 7; index++) cue(index * 18, SoundEvents.WARDEN_HEARTBEAT, client.player.position(), 0.75F + index * 0.035F);
    }

    /**
     * Starts a screen scare; unlike receive there is no distance check, but apparitions must be
     * enabled.
     */
    public static void attack(AttackScare event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null || !client.player.isAlive() || !HorrorConfig.receiveEvents()
                || !HorrorConfig.showApparitions() || !client.level.dimension().location().equals(event.dimension())) return;
        reset();
        eventLevel = client.level;
        scareVariant = event.variant();
        scareTicks = ScareAnimation.duration(scareVariant);
        scareSound(scareVariant, client.player.position());
    }

    /**
     * Sound names resolve in the minecraft namespace; zero-delay entries play at once, the rest
     * are queued on the clock.
     */
    private static void scareSound(int variant, Vec3 origin) {
        for (ScareSounds.Sound sound : ScareSounds.plan(variant)) {
            SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace(sound.event()));
            if (sound.delay() == 0) play(event, origin, sound.pitch());
            else cue(sound.delay(), event, origin, sound.pitch());
        }
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (scareTicks <= 0 || client.level != eventLevel || client.player == null || !client.player.isAlive()
                || !HorrorConfig.receiveEvents() || !HorrorConfig.showApparitions()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Fractional time into the animation, e.g. duration 40, scareTicks 30, partial 0.5 gives
        // 10.5.
        double elapsed = ScareAnimation.duration(scareVariant) - scareTicks
                + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        ScareAnimation.Frame frame = ScareAnimation.frame(scareVariant, elapsed, width, height);
        if (frame.alpha() <= 0) return;
        // Darkness becomes the alpha byte of a black fill; darkness 0.5 gives 127 << 24.
        graphics.fill(0, 0, width, height, (int) (255.0F * frame.darkness()) << 24);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The finally blocks restore shader colour and blending so the rest of the GUI is not
        // tinted.
        try {
            for (ScareAnimation.Sprite sprite : frame.sprites()) {
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, frame.alpha() * sprite.alpha());
                PoseStack pose = graphics.pose();
                pose.pushPose();
                try {
                    // Moves to the sprite centre so the rotation pivots there; the blit is then
                    // centred on that origin.
                    pose.translate(sprite.x() + sprite.width() / 2.0, sprite.y() + sprite.height() / 2.0, 0.0);
                    pose.mulPose(Axis.ZP.rotationDegrees((float) sprite.rotation()));
                    graphics.blit(SCARE_TEXTURE, -(int) Math.ceil(sprite.width() / 2.0), -(int) Math.ceil(sprite.height() / 2.0),
                            (int) Math.ceil(sprite.width()), (int) Math.ceil(sprite.height()), 0.0F, sprite.sourceY(),
                            ScareAnimation.TEXTURE_WIDTH, sprite.sourceHeight(), ScareAnimation.TEXTURE_WIDTH, ScareAnimation.TEXTURE_HEIGHT);
                } finally {
                    pose.popPose();
                }
            }
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Adds an italic grey echo line to chat and plays a sound 3 blocks toward negative z from the
     * player.
     */
    public static void echo(EchoMessage event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null || !HorrorConfig.receiveEvents() || !HorrorConfig.showChat()) return;
        client.gui.getChat().addMessage(Component.literal("[Эхо] ").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
                .append(Component.literal("<" + event.name() + "> " + event.text()).withStyle(ChatFormatting.GRAY)));
        play(SoundEvents.VEX_AMBIENT, client.player.position().add(0, 0, -3), 0.5F);
    }

    private static void cue(int delay, SoundEvent event, Vec3 place, float pitch) {
        // Converts a relative delay into an absolute clock tick.
        cues.add(new Cue(clock + delay, event, place, pitch));
    }

    /**
     * Every sound passes the receive and sound config gates and uses the configured volume in the
     * AMBIENT category.
     */
    private static void play(SoundEvent event, Vec3 place, float pitch) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level != null && HorrorConfig.receiveEvents() && HorrorConfig.playSounds())
            level.playLocalSound(place.x, place.y, place.z, event, SoundSource.AMBIENT, HorrorConfig.soundVolume(), pitch, false);
    }

    private static void facePlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (ghost == null || player == null) return;
        // atan2 gives the angle from +x; subtracting 90 gives the game yaw, e.g. player straight
        // along +z gives atan2(1,0)=90 and yaw 0.
        float yaw = (float) Math.toDegrees(Math.atan2(player.getZ() - ghost.getZ(), player.getX() - ghost.getX())) - 90.0F;
        // Old rotation values are set too, so interpolation between frames does not spin the
        // model.
        ghost.setYRot(yaw); ghost.yRotO = yaw; ghost.yBodyRot = ghost.yBodyRotO = yaw; ghost.yHeadRot = ghost.yHeadRotO = yaw;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && client.player != null) {
            HorrorConsent consent = new HorrorConsent(HorrorConfig.receiveEvents(), HorrorConfig.showApparitions(), HorrorConfig.showChat());
            if (consentLevel != client.level || !consent.equals(sent)) {
                PacketDistributor.sendToServer(consent);
                sent = consent;
                consentLevel = client.level;
            }
        } else {
            sent = null;
            consentLevel = null;
        }
        if (client.level == null || client.level != eventLevel || client.player == null || !client.player.isAlive() || !HorrorConfig.receiveEvents()) {
            reset();
            return;
        }
        // While paused the clock stops, so cues and the ghost freeze.
        if (client.isPaused()) return;
        clock++;
        if (scareTicks > 0) scareTicks--;
        var iterator = cues.iterator();
        while (iterator.hasNext()) {
            Cue cue = iterator.next();
            // Every cue due at or before the current clock plays, in insertion order.
            if (cue.at() <= clock) {
                play(cue.sound(), cue.pos(), cue.pitch());
                iterator.remove();
            }
        }
        if (ghost == null) return;
        // Hiding apparitions mid-event removes the ghost but leaves queued sounds playing.
        if (!HorrorConfig.showApparitions()) {
            ghost = null;
            return;
        }
        age++;
        // The entity is never ticked by the level, so its tickCount is advanced here for the
        // renderer.
        ghost.tickCount++;
        facePlayer();
        double distance = ghost.distanceTo(client.player);
        // Kind 5 creeps at 0.08 blocks per tick until within 11 blocks; kinds 6 and 10 rush at 0.5
        // until within 3.5.
        if (mode == 5 && distance > 11 || (mode == 6 || mode == 10) && distance > 3.5) {
            // The y component is zeroed, so movement stays horizontal.
            Vec3 step = client.player.position().subtract(ghost.position()).multiply(1, 0, 1).normalize()
                    .scale(mode == 5 ? 0.08 : 0.5);
            // Previous position is stored so rendering interpolates the step.
            ghost.xo = ghost.getX();
            ghost.yo = ghost.getY();
            ghost.zo = ghost.getZ();
            ghost.setPos(ghost.position().add(step));
            // A footstep every 8 ticks of age, heard only while the ghost is moving.
            if (age % 8 == 0) play(SoundEvents.STONE_STEP, ghost.position(), mode == 5 ? 0.65F : 1.2F);
        }
        // Aim point 1.6 blocks above the ghost's feet, measured from the player's eyes.
        Vec3 toGhost = ghost.position().add(0, 1.6, 0).subtract(client.player.getEyePosition());
        // A dot above 0.98 means the gaze is within about 11.5 degrees; the first 12 ticks after
        // spawn are not counted.
        if (age > 12 && client.player.getLookAngle().dot(toGhost.normalize()) > 0.98) lookTicks++;
        else lookTicks = 0;
        // Rushing apparitions only vanish when their time runs out
        boolean untimed = mode == 6 || mode == 10;
        // Kind 5 vanishes closer than 9 blocks or after 28 looked ticks; other timed kinds closer
        // than 12 or after 8.
        boolean lookVanish = !untimed && (mode == 5 ? distance < 9 || lookTicks >= 28 : distance < 12 || lookTicks >= 8);
        // Pre-decrement, so ticks = 100 keeps the ghost for 100 unpaused ticks.
        if (--remaining <= 0 || lookVanish) {
            // Ten smoke puffs spread over a 0.6-wide column up to 1.8 high mark the disappearance.
            for (int index = 0; index < 10; index++)
                client.level.addParticle(ParticleTypes.SMOKE, ghost.getX() + (client.level.random.nextDouble() - .5) * .6,
                        ghost.getY() + client.level.random.nextDouble() * 1.8, ghost.getZ() + (client.level.random.nextDouble() - .5) * .6,
                        0, .02, 0);
            ghost = null;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft client = Minecraft.getInstance();
        // Draws only in the after-entities stage, so the ghost is depth-tested against the world.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ghost == null || client.level != eventLevel
                || !HorrorConfig.receiveEvents() || !HorrorConfig.showApparitions()) return;
        if (builder == null) {
            builder = new ByteBufferBuilder(8192);
            buffers = MultiBufferSource.immediate(builder);
        }
        Vec3 camera = event.getCamera().getPosition();
        PoseStack matrices = event.getPoseStack();
        matrices.pushPose();
        try {
            // Position is given relative to the camera because the stage's pose stack is
            // camera-relative.
            client.getEntityRenderDispatcher().render(ghost, ghost.getX() - camera.x, ghost.getY() - camera.y,
                    ghost.getZ() - camera.z, ghost.getYRot(), event.getPartialTick().getGameTimeDeltaPartialTick(false),
                    matrices, buffers, client.getEntityRenderDispatcher().getPackedLightCoords(ghost, 0));
            // Flushes at once so the ghost is drawn inside this stage rather than batched later.
            buffers.endBatch();
        } finally {
            matrices.popPose();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        sent = null;
        consentLevel = null;
        if (builder != null) { builder.close(); builder = null; buffers = null; }
    }

    /**
     * Leaves mode, scareVariant and the consent fields alone; callers set or clear those
     * themselves.
     */
    private static void reset() {
        ghost = null;
        cues.clear();
        eventLevel = null;
        scareTicks = 0;
        clock = 0;
        lookTicks = 0;
        age = 0;
        remaining = 0;
    }

    private record Cue(int at, SoundEvent sound, Vec3 pos, float pitch) {
    }
}
