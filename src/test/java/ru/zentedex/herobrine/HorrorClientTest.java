/*
 * Runs the mod's client half inside a test host where the local player shares a process with the
 * integrated server. Each test issues commands and ticks through host.run, then inspects the sound
 * manager's playing list, the chat history and the packets the server sent to the player. start
 * builds a stone floor and lets the first client tick deliver the client's consent before any test
 * command runs. The sounds helper narrows what played to one sound path. The tests cover chat
 * echoes gated by client config, timed audio cues, the moving apparition and the attack scare with
 * its sounds and drawn frames.
 */
package ru.zentedex.herobrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

/** The client side, as --client runs it: Alice is the local player beside the integrated server. */
class HorrorClientTest extends HostTest {
    /**
     * Makes the host run the client side, which the Minecraft instance, chat and sound checks
     * below depend on.
     */
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    ServerPlayer alice;
    Minecraft mc;

    @BeforeEach
    void start() {
        // Set before the player joins, so every test starts with a zero grace time whatever an
        // earlier test left in this shared config value.
        HorrorConfig.graceSeconds.set(0);
        mc = Minecraft.getInstance();
        alice = host.player("Alice");
        // The 81 by 81 stone floor at y 63 spans x and z from 460 to 540. It puts stone under the
        // player and under every spot the apparition walks within 40 blocks, so its footsteps play
        // as block.stone.step; the farthest start the stalking test relies on is 34 blocks away.
        for (int dx = -40; dx <= 40; dx++)
            for (int dz = -40; dz <= 40; dz++) alice.serverLevel().setBlockAndUpdate(new BlockPos(500 + dx, 63, 500 + dz), Blocks.STONE.defaultBlockState());
        // the first client tick sends the client's consent
        host.run("Alice tp 500 64 500", "tick 1");
        // Clearing after the consent tick means each test sees only the sounds its own commands
        // cause.
        mc.getSoundManager().playing.clear();
    }

    /**
     * Keeps only SimpleSoundInstance entries and matches id against the location's path alone,
     * ignoring the namespace. A null id returns every such sound in the manager's order, which the
     * scare test compares against a planned order.
     */
    private List<SimpleSoundInstance> sounds(String id) {
        return mc.getSoundManager().playing.stream().filter(SimpleSoundInstance.class::isInstance).map(SimpleSoundInstance.class::cast)
                .filter(s -> id == null || s.sound().getLocation().getPath().equals(id)).toList();
    }

    @Test
    void echoReachesTheChatAndTheConsentFollowsTheClientConfig() {
        host.run("/herobrine test Alice echo");
        // The newest chat line is the last element of the message list.
        String line = mc.gui.getChat().messages.get(mc.gui.getChat().messages.size() - 1);
        assertTrue(line.startsWith("[Эхо] <Herobrine> "), line);
        assertEquals(1, sounds("entity.vex.ambient").size());
        HorrorConfig.mandatory.set(false);
        HorrorConfig.chat.set(false);
        int lines = mc.gui.getChat().messages.size();
        // The tick before the command lets the client send its changed consent; the assertion
        // message below relies on it having reached the server.
        host.run("tick 1", "/herobrine test Alice echo");
        assertEquals(lines, mc.gui.getChat().messages.size(), "the changed consent reached the server: no echo");
        // Turning only chat back on, with mandatory still off, is enough for the next echo to add
        // exactly one line.
        HorrorConfig.chat.set(true);
        host.run("tick 1", "/herobrine test Alice echo");
        assertEquals(lines + 1, mc.gui.getChat().messages.size());
    }

    @Test
    void cuesPlayOnTheClientTickWaitWhilePausedAndStopWhenTheLevelChanges() {
        host.run("/herobrine test Alice heartbeat", "tick 19");
        // 19 ticks hold two beats 18 ticks apart, the first at pitch 0.75 and the next 0.035
        // higher, both at volume 0.35.
        assertEquals(List.of(0.75F, 0.75F + 0.035F), sounds("entity.warden.heartbeat").stream().map(SimpleSoundInstance::pitch).toList(), "beats 18 ticks apart");
        assertEquals(0.35F, sounds("entity.warden.heartbeat").get(0).volume());
        // While the pause screen is open, 50 ticks add no beat. After closing, 18 ticks bring the
        // third, so paused time does not count toward the 18-tick gap.
        host.run("pause", "tick 50");
        assertEquals(2, sounds("entity.warden.heartbeat").size(), "the pause screen stops the clock");
        host.run("close", "tick 18");
        assertEquals(3, sounds("entity.warden.heartbeat").size());
        // the local player goes to another level, as a respawn or a portal does
        mc.level = new ClientLevel(Level.NETHER);
        host.run("tick 100");
        assertEquals(3, sounds("entity.warden.heartbeat").size());
    }

    @Test
    void theApparitionStalksSlowlyRushesFastAndVanishesWhenStaredAt() {
        host.run("/herobrine test Alice rush", "tick 60");
        List<SimpleSoundInstance> steps = sounds("block.stone.step");
        // Worked range: the apparition covers 14 − 3.5 = 10.5 to 22 − 3.5 = 18.5 blocks at 0.5 a
        // tick, taking 21 to 37 ticks. At one step each 8 ticks that gives 2 to 4 steps, all at
        // pitch 1.2.
        assertTrue(steps.size() >= 2 && steps.size() <= 4 && steps.stream().allMatch(s -> s.pitch() == 1.2F),
                "14 to 22 blocks at half a block a tick, a step each 8 ticks, stopping 3.5 blocks away: " + steps.size());
        // The rush ends with exactly one attack impact sound.
        assertEquals(1, sounds("entity.warden.attack_impact").size());
        // The extra 20 ticks let the rush finish before the list is cleared, so its sounds do not
        // leak into the stalk counts.
        host.run("tick 20");
        mc.getSoundManager().playing.clear();
        host.run("/herobrine test Alice stalk", "tick 24");
        assertEquals(3, sounds("block.stone.step").size(), "18 to 34 blocks away at 0.08 a tick, a step each 8 ticks");
        assertTrue(sounds("block.stone.step").stream().allMatch(s -> s.pitch() == 0.65F));
        // The stalker's position comes from the first Manifestation of kind 5 the server sent the
        // player.
        Manifestation stalker = (Manifestation) alice.connection.sent.stream().filter(p -> p instanceof Manifestation m && m.kind() == 5).findFirst().orElseThrow();
        // dy aims at a point 1.6 above the packet's y, measured from the player's eye height.
        double dx = stalker.x() - mc.player.getX(), dz = stalker.z() - mc.player.getZ(), dy = stalker.y() + 1.6 - mc.player.getEyePosition().y;
        // Yaw atan2(−dx, dz) in degrees, with pitch set to the negated elevation angle, turns the
        // camera straight at that point.
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        mc.player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
        host.run("tick 28");
        // Six steps have played after 28 ticks of staring, and 40 further ticks add none, so the
        // apparition is gone rather than still walking.
        int seen = sounds("block.stone.step").size();
        host.run("tick 40");
        assertEquals(6, seen);
        assertEquals(seen, sounds("block.stone.step").size(), "stared at for 28 ticks, it is gone; it would still creep 7 blocks off");
    }

    @Test
    void attackStartsTheScareWithItsSoundsAndTheFramesDrawWhileItRuns() {
        // The renderer registry must hold a provider for the apparition type that creates an
        // ApparitionRenderer.
        assertTrue(EntityRenderers.PROVIDERS.get(HerobrineMod.APPARITION.get()).create(new EntityRendererProvider.Context()) instanceof ApparitionRenderer);
        host.run("/herobrine test Alice attack", "tick 10");
        assertTrue(drawsWithoutError(host.run("screen")), "the rushing apparition is drawn through its renderer");
        // After 39 ticks in all the list is cleared, so the comparison below covers only sounds
        // from the 40th tick on, the span the scare's planned sounds are expected to fill.
        host.run("tick 29");
        mc.getSoundManager().playing.clear();
        host.run("tick 1");
        AttackScare scare = alice.connection.sent.stream().filter(AttackScare.class::isInstance).map(AttackScare.class::cast).findFirst().orElseThrow();
        host.run("tick 4");
        // The sounds since clearing must match the variant's plan in event path and in pitch, in
        // the same order.
        List<ScareSounds.Sound> plan = ScareSounds.plan(scare.variant());
        assertEquals(plan.stream().map(ScareSounds.Sound::event).toList(), sounds(null).stream().map(s -> s.sound().getLocation().getPath()).toList());
        assertEquals(plan.stream().map(ScareSounds.Sound::pitch).toList(), sounds(null).stream().map(SimpleSoundInstance::pitch).toList());
        // Five ticks have run since clearing, so the loop starts at frame 5 and draws, then ticks,
        // once per frame up to the variant's duration.
        for (int frame = 5; frame <= ScareAnimation.duration(scare.variant()); frame++)
            assertTrue(drawsWithoutError(host.run("screen", "tick 1")), "frame " + frame);
        // After the last frame, drawing still reports no error.
        assertFalse(host.run("screen").contains("error"));
    }

    /** The in-game screen (no menu open) was drawn, HUD layers and all, and nothing failed. */
    private static boolean drawsWithoutError(String out) {
        return out.startsWith("screen none\n") && !out.contains("error");
    }
}
