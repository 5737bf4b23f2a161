/*
 * Runs the FPV drone client on a client test host: the local player places a drone, binds goggles
 * and puts them on. The checks then cover the camera switch to a drone camera entity with
 * first-person view, the HUD text and the restore on pause. They also cover how input is captured
 * while piloting, MAVIC's zoom range, the weak-signal warning, and the renderers and motor sound
 * for drone and mine.
 */
package ru.zentedex.geran.fpv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;

class FpvClientTest extends HostTest {
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    Minecraft mc;

    /** A stone floor around 1000, 1000 where Alice, the local player, stands. */
    @BeforeEach
    void start() {
        mc = Minecraft.getInstance();
        // An 11×11 stone floor at y 63 gives the player and the drone something to stand on.
        for (int x = 995; x <= 1005; x++)
            for (int z = 995; z <= 1005; z++) host.server().overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        host.run("Alice tp 1000.5 64 1000.5");
    }

    /** Alice sets the drone down 3 blocks east, binds goggles to it and puts them on; two ticks bring the first view. */
    FpvDrone pilot(FpvType type) {
        // Using at 1003 63 1000 sets the drone on the floor 3 blocks east of the player.
        host.run("Alice give zentedex_geran:fpv_" + type.id, "Alice use 1003 63 1000", "Alice give zentedex_geran:fpv_goggles");
        FpvDrone drone = host.server().overworld().getEntitiesOfClass(FpvDrone.class, new AABB(990, 60, 990, 1010, 70, 1010)).getLast();
        // Interacting with the drone binds the goggles, using them starts the session, and two
        // ticks deliver the first view packets.
        host.run("Alice interact " + drone.getUUID(), "Alice use", "tick 2");
        return drone;
    }

    @Test
    void theViewPacketsMakeAFirstPersonDroneCameraWithItsHudAndEachTickSendsTheControls() {
        // Third person is set first so the test can check it is restored when the session ends.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        FpvDrone drone = pilot(FpvType.KOLIBRI);
        host.run("tick 60");
        assertSame(drone, FpvService.camera(host.player("Alice")), "a ControlPacket each tick keeps the session past 40 ticks");
        assertInstanceOf(FpvCameraEntity.class, mc.getCameraEntity());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        String hud = host.run("screen");
        // Locale.ROOT keeps the decimal point a dot. For example, channel 5800 reads "5.800 GHz".
        assertTrue(hud.contains("FPV Колiбри  CH " + String.format(Locale.ROOT, "%.3f", drone.channel / 1000.0) + " GHz")
                && hud.contains("СКОР 0 км/ч  ВЫС 0 м  СВЯЗЬ 100%  АКБ 100%  БК 0") && !hud.contains("СЛАБЫЙ СИГНАЛ"), hud);
        // Pausing ends the session: the drone drops, and the camera entity and camera type return
        // to what they were.
        host.run("pause", "tick");
        assertFalse(FpvClient.active());
        assertTrue(drone.falling);
        assertSame(mc.player, mc.getCameraEntity());
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
    }

    @Test
    void whilePilotingTheBodyHoldsTheMouseTurnsTheCameraAndTheKeysDoNothingElse() {
        FpvDrone drone = pilot(FpvType.KOLIBRI);
        mc.player.setPos(1010, 70, 1010);
        // holdBody snaps the player back to the spot where piloting began. The block is 1000 64
        // 1000 for a stand at 1000.5 64 1000.5.
        FpvClient.holdBody();
        assertEquals(new BlockPos(1000, 64, 1000), mc.player.blockPosition());
        // Mouse movement is consumed only for the player's own entity. Deltas of 100 and 1000
        // become yaw 15 and pitch 90, so the pitch is capped at 90.
        assertTrue(FpvClient.turn(mc.player, 100, 1000));
        assertFalse(FpvClient.turn(drone, 100, 0));
        assertTrue(host.run("screen").contains("view fov 70.0, yaw 15.0, pitch 90.0, roll 0.0"));
        // W and Space held
        mc.player.input.forwardImpulse = 1;
        mc.player.input.jumping = true;
        String out = host.run("tick", "Alice use", "scroll 1", "screen");
        // The tick clears the movement input, so the body does not walk or jump.
        assertTrue(mc.player.input.forwardImpulse == 0 && !mc.player.input.jumping);
        // Kolibri has no zoom, so the scroll leaves fov at 70, and the use is cancelled before it
        // reaches the server.
        assertTrue(out.contains("use cancelled by the client") && out.contains("view fov 70.0"), "zoom is MAVIC's: " + out);
        Entity camera = mc.getCameraEntity();
        assertEquals(drone.getX(), camera.getX(), 1e-6);
        // The previous x equals the current x, so the camera does not interpolate from an old
        // position.
        assertEquals(camera.getX(), camera.xo);
        host.run("pause", "tick");
        // Once the session ends, mouse turns are no longer taken.
        assertFalse(FpvClient.turn(mc.player, 100, 0));
    }

    @Test
    void mavicZoomsBetweenOneAndSixAndAWeakSignalWarns() {
        FpvDrone drone = pilot(FpvType.MAVIC);
        // Zoom divides the base fov of 70: scroll 2 gives zoom 2, which is fov 35.
        assertTrue(host.run("scroll 2", "screen").contains("view fov 35.0"));
        // A scroll of 20 is clamped to zoom 6, giving 70/6 = 11.67, shown as 11.7.
        assertTrue(host.run("scroll 20", "screen").contains("view fov 11.7"), "zoom 6 at most");
        // Moving the drone 3400 blocks away weakens the link, and within 24 ticks the HUD warns.
        drone.setPos(1003.5, 64, 1000.5 + 3400);
        host.run("tick 24");
        assertTrue(host.run("screen").contains("СЛАБЫЙ СИГНАЛ — ВЕРНИТЕСЬ"));
        assertTrue(mc.getSoundManager().playing.stream().anyMatch(s -> s instanceof SimpleSoundInstance), "the warning beeps");
    }

    @Test
    void renderersDrawTheDroneTheMineAndTheMotorHums() {
        assertInstanceOf(FpvRenderers.DroneRenderer.class, EntityRenderers.PROVIDERS.get(FpvModule.ENTITY.get()).create(new EntityRendererProvider.Context()));
        assertInstanceOf(FpvRenderers.MineRenderer.class, EntityRenderers.PROVIDERS.get(FpvModule.MINE_ENTITY.get()).create(new EntityRendererProvider.Context()));
        // A client-only drone with no pilot is enough to start the motor loop.
        FpvDrone drone = FpvModule.ENTITY.get().create(mc.level);
        drone.type(FpvType.MAVIC);
        mc.level.addFreshEntity(drone);
        drone.tick();
        drone.tick();
        // The newest playing sound is taken to be the motor started by the drone's ticks.
        var motor = (AbstractTickableSoundInstance) mc.getSoundManager().playing.getLast();
        assertEquals("zentedex_geran:fpv_mavic_motor", motor.getLocation().toString());
        drone.discard();
        host.run("tick");
        // Discarding the drone stops its motor loop on the next tick.
        assertTrue(motor.isStopped());
    }
}
