/*
 * Drives the FPV drone feature on a hosted server through its real commands, items and packets.
 * Drones are placed from items and loaded with ammo, bound to goggles, and flown with
 * ControlPacket payloads passed through the registered server handler. Results are read back from
 * the entities, the chunk tickets and the ViewPacket messages recorded on the player's connection.
 * The helpers build on each other: deploy places a drone, pilot adds goggles and a session on top
 * of it, and send and fly feed input. Every test starts on the same stone floor with Alice at its
 * centre.
 */
package ru.zentedex.geran.fpv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class FpvTest extends HostTest {
    /**
     * Reassigned after a restart, because the overworld object before the restart is no longer the
     * live one.
     */
    ServerLevel level;
    /**
     * Sequence numbers for ControlPackets; fly and the exit packet post-increment it so each
     * packet they send carries a new number.
     */
    int sequence;

    /** A stone floor from 990 to 1010 at y 63; Alice stands on it at 1000, 1000. */
    @BeforeEach
    void start() {
        // A 21 by 21 slab whose top face is y 64, wide enough for every drone the tests place,
        // including Carol's at x 1009.
        level = host.server().overworld();
        for (int x = 990; x <= 1010; x++)
            for (int z = 990; z <= 1010; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        // The .5 coordinates put Alice in the middle of block 1000, 64, 1000.
        host.run("Alice tp 1000.5 64 1000.5");
    }

    /**
     * Looked up from the host on every call, so it follows the player object the host currently
     * holds.
     */
    ServerPlayer alice() { return host.player("Alice"); }

    <T extends Entity> List<T> all(Class<T> type) { return level.getEntitiesOfClass(type, new AABB(900, -100, 900, 1100, 400, 1100)); }

    /** The player sets a drone down on the floor 3 blocks east of them and loads it with charges or mines. */
    FpvDrone deploy(String who, FpvType type, int ammo) {
        // From Alice's block 1000, 64, 1000 this gives 1003, 63, 1000, the floor block the drone
        // is set on top of.
        BlockPos at = host.player(who).blockPosition().offset(3, -1, 0);
        host.run(who + " give zentedex_geran:fpv_" + type.id);
        // CONSUME in the host's reply means the item was used up and a drone placed.
        assertTrue(host.run(who + " use " + at.getX() + " 63 " + at.getZ()).contains("CONSUME"));
        // Relies on the newest drone being last in the query result.
        FpvDrone drone = all(FpvDrone.class).getLast();
        for (int i = 0; i < ammo; i++)
            host.run(who + " give zentedex_geran:" + (type.bomber() ? "fpv_mine" : "fpv_charge"), who + " interact " + drone.getUUID());
        return drone;
    }

    /** ...then binds goggles to it, puts them on, and the next tick connects them. */
    FpvDrone pilot(String who, FpvType type, int ammo) {
        FpvDrone drone = deploy(who, type, ammo);
        host.run(who + " give zentedex_geran:fpv_goggles");
        // Interacting while holding goggles binds them, and the reply must name this type's title.
        assertTrue(host.run(who + " interact " + drone.getUUID()).contains("Очки привязаны: " + type.title));
        // Using the goggles puts them on. The following tick is when the service opens the
        // session.
        host.run(who + " use", "tick");
        assertSame(drone, FpvService.camera(host.player(who)));
        return drone;
    }

    /** The client's ControlPacket, through its codec to the server's handler. */
    @SuppressWarnings("unchecked")
    void send(ControlPacket packet) {
        // The registrar returns an untyped entry by id, hence the unchecked cast.
        var entry = (PayloadRegistrar.Entry<ControlPacket>) PayloadRegistrar.toServer(ControlPacket.TYPE.id());
        ServerPlayer alice = alice();
        // travel passes the packet through its codec, so the handler sees what a real client would
        // deliver, and the supplier gives Alice as the sender.
        entry.handler().handle(PacketDistributor.travel(packet, entry), () -> alice);
    }

    /** The keys held for some ticks: a ControlPacket each tick. */
    void fly(int ticks, float forward, float lift, boolean drop) {
        for (int i = 0; i < ticks; i++) {
            // Side, yaw and pitch stay zero, and exit is never set.
            send(new ControlPacket(sequence++, forward, 0, lift, 0, 0, drop, false));
            host.run("tick");
        }
    }

    /**
     * Every ViewPacket sent to Alice during the test, oldest first.
     */
    List<ViewPacket> views() { return alice().connection.sent.stream().filter(p -> p instanceof ViewPacket).map(ViewPacket.class::cast).toList(); }

    @Test
    void droneItemSetsDownAnOwnedDrone() {
        FpvDrone drone = deploy("Alice", FpvType.SVAROG, 0);
        assertEquals(FpvType.SVAROG, drone.type());
        assertEquals(alice().getUUID(), drone.owner());
        // The floor top is 64, so the drone rests 0.1 above it.
        assertEquals(64.1, drone.getY(), 1e-9);
        assertEquals(24_000, drone.battery);
        assertEquals(7, drone.getHealth());
        // The drone item was consumed from the main hand.
        assertTrue(alice().getMainHandItem().isEmpty());
    }

    @Test
    void droneItemRefusesABlockedSpotABuilderWithoutRightsAndTheBorder() {
        // A stone block on 1003, 64, 1000 fills the spot above the target face.
        host.run("Alice give zentedex_geran:fpv_kolibri", "Alice place 1003 64 1000 minecraft:stone");
        assertTrue(host.run("Alice use 1003 63 1000").contains("FAIL"));
        alice().getAbilities().mayBuild = false;
        assertTrue(host.run("Alice use 1005 63 1000").contains("FAIL"));
        alice().getAbilities().mayBuild = true;
        // x 29999990 is a spot the test expects to lie past the world border.
        assertTrue(host.run("Alice tp 29999990 64 0", "Alice use 29999990 63 0").contains("FAIL"));
        assertTrue(all(FpvDrone.class).isEmpty());
        // All three refusals leave the single drone item in hand.
        assertEquals(1, alice().getMainHandItem().getCount());
    }

    @Test
    void ownerBindsGogglesLoadsAndPicksTheDroneUpWithItsState() {
        FpvDrone drone = deploy("Alice", FpvType.KOLIBRI, 1);
        assertEquals(1, drone.ammo());
        // Targeting a point inside the drone's body works as well as its UUID.
        host.run("Alice give zentedex_geran:fpv_goggles", "Alice interact 1003.5 64.3 1000.5");
        CompoundTag imprint = alice().getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(drone.getUUID(), imprint.getUUID("FpvDrone"));
        assertEquals("minecraft:overworld", imprint.getString("FpvDimension"));
        // Empties the main hand so the sneak-interact below is bare-handed.
        alice().getInventory().items.set(0, ItemStack.EMPTY);
        drone.battery = 100;
        drone.setHealth(2);
        // Sneaking while interacting picks the drone up, and using the item at once sets it down
        // again.
        host.run("Alice sneak on", "Alice interact " + drone.getUUID(), "Alice sneak off", "Alice use 1003 63 1000");
        assertTrue(drone.isRemoved());
        FpvDrone again = all(FpvDrone.class).getLast();
        // Battery, ammo and health all survive the trip through the item.
        assertEquals(List.of(100, 1, 2f), List.of(again.battery, again.ammo(), again.getHealth()));
        host.run("Alice give zentedex_geran:fpv_battery", "Alice interact " + again.getUUID());
        assertEquals(24_000, again.battery);
        assertTrue(alice().getMainHandItem().isEmpty());
    }

    @Test
    void droneTakesOnlyItsOwnersItsCellItsAmmoAndNothingButGogglesInFlight() {
        FpvDrone drone = deploy("Alice", FpvType.KOLIBRI, 1);
        String use = "interact " + drone.getUUID();
        // Only the owner may load the drone.
        assertTrue(host.run("Bob give zentedex_geran:fpv_charge", "Bob " + use).contains(": FAIL"));
        drone.battery = 100;
        // PASS marks a refused but not failed interaction; a Kolibri answers PASS to the heavy
        // cell.
        assertTrue(host.run("Alice give zentedex_geran:fpv_heavy_battery", "Alice " + use).contains(": PASS"));
        alice().getInventory().items.set(0, ItemStack.EMPTY);
        // A second charge is refused with PASS, and the ammo stays at one.
        assertTrue(host.run("Alice give zentedex_geran:fpv_charge", "Alice " + use).contains(": PASS"), "one slot only");
        assertEquals(1, drone.ammo());
        alice().getInventory().items.set(0, ItemStack.EMPTY);
        FpvDrone mavic = deploy("Alice", FpvType.MAVIC, 0);
        mavic.battery = 100;
        host.run("Alice give zentedex_geran:fpv_heavy_battery", "Alice interact " + mavic.getUUID());
        // A Mavic does accept the heavy cell and is filled to 24 000.
        assertEquals(24_000, mavic.battery);
        drone.flying(true);
        host.run("Alice give zentedex_geran:fpv_battery");
        // In flight only goggles are accepted, so even a plain battery fails and the charge stays
        // at 100.
        assertTrue(host.run("Alice " + use).contains(": FAIL"));
        assertEquals(100, drone.battery);
    }

    @Test
    void boundGogglesOnAGroundedOwnerNearbyStartASessionThatSendsTheViewEveryOtherTick() {
        FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 0);
        assertTrue(drone.flying());
        host.run("tick 10");
        List<ViewPacket> views = views();
        // Ten ticks at one view every other tick give five or six, depending on which tick the
        // session opened on.
        assertTrue(views.size() >= 5 && views.size() <= 6, views.toString());
        ViewPacket last = views.getLast();
        assertEquals(List.of(true, drone.getId(), FpvType.KOLIBRI.ordinal(), drone.channel), List.of(last.active(), last.entity(), last.model(), last.channel()));
        // Channels are the even numbers from 5800 to 5878.
        assertTrue(drone.channel >= 5800 && drone.channel <= 5878 && drone.channel % 2 == 0);
        // The drone must hold exactly 82 chunk tickets of the service's type keyed by its UUID.
        assertEquals(82, level.getChunkSource().tickets.stream().filter(t -> t.type() == FpvService.TICKET && t.key().equals(drone.getUUID())).count());
    }

    @Test
    void noSessionForAnotherOwnersDroneFromAfarOffTheGroundOrForAThirdPilot() {
        FpvDrone drone = deploy("Alice", FpvType.KOLIBRI, 0);
        host.run("Alice give zentedex_geran:fpv_goggles", "Alice interact " + drone.getUUID());
        ItemStack goggles = alice().getMainHandItem();
        alice().getInventory().items.set(0, ItemStack.EMPTY);
        host.player("Bob").setItemSlot(EquipmentSlot.HEAD, goggles);
        // Bob wears goggles bound to Alice's drone, which opens no session for him.
        host.run("Bob tp 1000.5 64 1000.5", "tick 2");
        assertNull(FpvService.camera(host.player("Bob")));
        alice().setItemSlot(EquipmentSlot.HEAD, goggles);
        // At x 1020 Alice is about 17 blocks from the drone, too far away.
        host.run("Alice tp 1020 64 1000", "tick 2");
        assertNull(FpvService.camera(alice()));
        // Not on the ground blocks a session even close by.
        alice().setOnGround(false);
        host.run("Alice tp 1000.5 64 1000.5", "tick 2");
        assertNull(FpvService.camera(alice()));
        alice().setOnGround(true);
        alice().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        host.run("Bob tp 1000.5 64 994.5", "Carol tp 1000.5 64 1006.5");
        // Bob and Carol take two sessions, after which Alice is turned away.
        pilot("Bob", FpvType.KOLIBRI, 0);
        pilot("Carol", FpvType.KOLIBRI, 0);
        alice().setItemSlot(EquipmentSlot.HEAD, goggles);
        host.run("tick 2");
        assertNull(FpvService.camera(alice()));
        // Moving Bob ends his session, which frees a place for Alice.
        host.run("Bob tp 1000.5 64 990", "tick 2");
        assertSame(drone, FpvService.camera(alice()));
    }

    @Test
    void sessionEndsForEachReasonAndTheDroneFalls() {
        // Insertion order keeps the cases running in a fixed sequence.
        Map<String, Consumer<FpvDrone>> reasons = new LinkedHashMap<>();
        reasons.put("moved", d -> host.run("Alice tp 1002 64 1000"));
        reasons.put("goggles off", d -> alice().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY));
        reasons.put("hurt", d -> alice().hurt(level.damageSources().magic(), 1));
        reasons.put("died", d -> alice().setHealth(0));
        // Alice is returned to the overworld at the start of the next round.
        reasons.put("other dimension", d -> alice().setLevel(host.server().getLevel(Level.NETHER)));
        reasons.put("no input", d -> host.run("tick 40"));
        // About 1300 blocks from Alice.
        reasons.put("out of range", d -> d.setPos(1003.5, 64, 2300));
        reasons.put("exit packet", d -> send(new ControlPacket(sequence++, 0, 0, 0, 0, 0, false, true)));
        reasons.put("left", d -> host.run("Alice leave"));
        reasons.put("stopped", d -> host.run("stop"));
        reasons.forEach((reason, end) -> {
            // Each round resets health, level and hand, then starts a new session on a fresh
            // drone.
            ServerPlayer alice = alice();
            alice.setHealth(20);
            alice.setLevel(level);
            alice.getInventory().items.set(0, ItemStack.EMPTY);
            host.run("Alice tp 1000.5 64 1000.5");
            FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 0);
            end.accept(drone);
            // After "stop" the server is gone, so no tick can run.
            if (host.server() != null) host.run("tick");
            assertNull(FpvService.camera(alice), reason);
            assertTrue(drone.falling, reason);
            // The last view sent must switch the client's camera off.
            assertFalse(alice.connection.sent.stream().filter(p -> p instanceof ViewPacket).map(ViewPacket.class::cast).toList().getLast().active(), reason);
        });
    }

    @Test
    void controlPacketsSteerWithinTheirLimits() {
        FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 0);
        // Arguments after the sequence are forward, side, lift, yaw, pitch, drop and exit.
        send(new ControlPacket(0, 5, -5, 1, 90, 120, false, false));
        // The assertions expect inputs clamped to -1..1 and pitch capped at 90. Heading moves at
        // most 12 degrees toward yaw 90 in one packet, so it reaches 12.
        assertEquals(List.of(1f, -1f, 1f, 12f, 90f, 90f), List.of(drone.forward, drone.side, drone.lift, drone.heading, drone.moveYaw, drone.camPitch));
        // A repeated sequence number 0 is ignored, or forward would read 0.
        send(new ControlPacket(0, 0, 0, 0, 0, 0, false, false));
        // A NaN input is also ignored, so forward stays 1.
        send(new ControlPacket(1, Float.NaN, 0, 0, 0, 0, false, false));
        assertEquals(1f, drone.forward);
        send(new ControlPacket(2, 1, 0, 1, 350, 0, false, false));
        // Yaw 350 lies 22 degrees the other way from 12, and one step of 12 brings heading to 0.
        assertEquals(0f, drone.heading);
    }

    @Test
    void aBomberDropsOneMinePerPressOfDropAndMinesLast1200Ticks() {
        FpvDrone drone = pilot("Alice", FpvType.MANGAS, 3);
        // Climbs first so the drops fall from height.
        fly(40, 1, 0.2f, false);
        // Holding drop for two ticks still releases a single mine.
        fly(2, 1, 0, true);
        assertEquals(1, all(FpvMine.class).size());
        fly(10, 1, 0, false);
        // A fresh press after release drops the second of three mines, leaving one.
        fly(1, 1, 0, true);
        List<FpvMine> mines = all(FpvMine.class);
        assertEquals(2, mines.size());
        assertEquals(1, drone.ammo());
        // The first mine was dropped 11 ticks before the second, so at 1199 more ticks only the
        // first has passed 1200.
        host.run("tick 1199");
        assertTrue(mines.getFirst().isRemoved() && !mines.getLast().isRemoved());
        host.run("tick");
        assertTrue(mines.getLast().isRemoved());
    }

    @Test
    void aFlyingDroneDrainsItsBatteryHoldsTicketsAndLandsGently() {
        FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 0);
        fly(20, 0, 1, false);
        assertTrue(drone.getY() > 66, "rose to " + drone.getY());
        // One unit of battery per flying tick.
        assertEquals(24_000 - 20, drone.battery);
        // Sinks slowly until it lands, at most 200 ticks.
        for (int i = 0; i < 200 && drone.flying(); i++) fly(1, 0, -0.2f, false);
        // A gentle landing grounds the drone intact and not falling, and ends the session.
        assertFalse(drone.flying() || drone.isRemoved() || drone.falling);
        assertNull(FpvService.camera(alice()));
        assertFalse(views().getLast().active());
        // Landing releases every ticket keyed by the drone.
        assertTrue(level.getChunkSource().tickets.stream().noneMatch(t -> t.key().equals(drone.getUUID())));
    }

    @Test
    void aDroneThatRunsDryFallsAndDropsAsAnItemToPickUpAndRechargeAsDoesAKilledLandedOne() {
        FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 0);
        fly(20, 0, 1, false);
        // With one unit left, the next ticks empty it and the drone drops.
        drone.battery = 1;
        fly(2, 0, 1, false);
        assertTrue(drone.falling);
        // Sixty ticks are enough to hit the floor and break into an item.
        host.run("tick 60");
        assertTrue(drone.isRemoved());
        ItemEntity crashed = all(ItemEntity.class).getLast();
        assertSame(FpvModule.droneItem(FpvType.KOLIBRI).getItem(), crashed.getItem().getItem());
        // Standing on the item for ten ticks picks it up, and the use sets the drone down again.
        host.run("Alice tp " + crashed.getX() + " 64 " + crashed.getZ(), "tick 10", "Alice use 1000 63 1000");
        FpvDrone again = all(FpvDrone.class).getLast();
        // The empty battery is kept on the item.
        assertEquals(0, again.battery);
        host.run("Alice give zentedex_geran:fpv_battery", "Alice interact " + again.getUUID());
        assertEquals(24_000, again.battery);
        FpvDrone landed = deploy("Alice", FpvType.MANGAS, 0);
        host.run("Alice give zentedex_solar:energy_sword");
        // Four sword hits destroy a landed drone of health 7, which also drops its item.
        for (int i = 0; i < 4; i++) host.run("Alice attack " + landed.getUUID());
        assertTrue(landed.isRemoved());
        assertSame(FpvModule.droneItem(FpvType.MANGAS).getItem(), all(ItemEntity.class).getLast().getItem().getItem());
    }

    @Test
    void aDeployedDroneComesBackAfterARestartAndOneSavedInFlightFallsAfterLoading() {
        FpvDrone flying = pilot("Alice", FpvType.KOLIBRI, 0);
        fly(20, 0, 1, false);
        host.run("Bob tp 995.5 64 995.5");
        // Bob's drone is a parked one with ammo and a partly used battery.
        FpvDrone parked = deploy("Bob", FpvType.MANGAS, 2);
        parked.battery = 1234;
        host.restart();
        level = host.server().overworld();
        FpvDrone back = (FpvDrone) level.getEntity(parked.getUUID());
        assertEquals(List.of(FpvType.MANGAS, host.player("Bob").getUUID(), 2, 1234), List.of(back.type(), back.owner(), back.ammo(), back.battery));
        FpvDrone fell = (FpvDrone) level.getEntity(flying.getUUID());
        // Saved in flight, it comes back falling and still above 66, since no tick has run yet.
        assertTrue(fell.falling && fell.getY() > 66, "at " + fell.getY());
        host.run("tick 60");
        assertTrue(fell.isRemoved());
    }

    @Test
    void anArmedFpvDroneBlowsUpOnContactWithALivingStranger() {
        FpvDrone drone = pilot("Alice", FpvType.KOLIBRI, 1);
        // Bob stands beside the drone's starting spot.
        host.run("Bob tp 1003.5 64 1001");
        // Zero input lets the drone settle onto Bob.
        fly(20, 0, 0, false);
        assertTrue(drone.isRemoved());
        // The blast destroyed the floor block under the drone.
        assertTrue(level.getBlockState(new BlockPos(1003, 63, 1000)).isAir());
        assertTrue(host.player("Bob").getHealth() < 20);
        // An exploding drone leaves no item behind.
        assertTrue(all(ItemEntity.class).isEmpty());
    }

    @Test
    void aMineBlowsUpOnContact() {
        pilot("Alice", FpvType.MANGAS, 1);
        fly(10, 0, 1, false);
        fly(1, 0, 0, true);
        FpvMine mine = all(FpvMine.class).getFirst();
        // A dropped mine holds chunk tickets of its own.
        assertTrue(level.getChunkSource().tickets.stream().anyMatch(t -> t.key().equals(mine.getUUID())));
        host.run("tick 40");
        assertTrue(mine.isRemoved());
        // The mine fell back onto the floor under the drone and blew a hole in it.
        assertTrue(level.getBlockState(new BlockPos(1003, 63, 1000)).isAir());
        // The blast released the mine's tickets.
        assertTrue(level.getChunkSource().tickets.stream().noneMatch(t -> t.key().equals(mine.getUUID())));
    }
}
