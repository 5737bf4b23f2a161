/*
 * Runs server-side scenarios for the geran launch stand and its flights on a shared test host,
 * with commands as the driver. Helpers place a stand at STAND and load it, send target packets as
 * the client would, pulse a lever on the ramp, fill block boxes and read the FlightData ledger and
 * chunk tickets. The tests cover placement and ramp rules, ownership and the target window, salvo
 * timing and refusal reasons, the flight arc with its crater, shooting drones down and detours,
 * persistence across restarts, admin cancel, and how GeranClaimsMixin sets claim protection aside
 * inside a GeranDamageScope.
 */
package ru.zentedex.geran;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import host.Launcher;
import host.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import ru.zentedex.claims.Protection;
import ru.zentedex.geran.mixin.GeranClaimsMixin;

class GeranTest extends HostTest {
    /**
     * A minimal living entity built with a null type, used only as a damage target and health
     * probe.
     */
    static class Sheep extends LivingEntity {
        Sheep(Level level) { super(null, level); }
    }

    /**
     * Stand position. Several fixed coordinates in the tests (the ramp at 999..1001 and
     * 1000..1006, the lever at 1002 64 1003) are laid out relative to it.
     */
    static final BlockPos STAND = new BlockPos(1000, 64, 1000);

    ServerLevel level() { return host.server().overworld(); }

    /**
     * The ledger is re-read on every call, so after host.restart it reflects the reloaded save
     * rather than an old instance.
     */
    FlightData data() { return FlightData.get(host.server()); }

    /** Alice, two blocks north, places a stand at STAND (facing south: the ramp runs x 999..1001, z 1000..1006) and loads the drones. */
    LaunchStand stand(String... drones) {
        host.run("Alice tp 1000 64 998", "Alice give zentedex_geran:launch_stand", "Alice use 1000 64 1000");
        for (String drone : drones) host.run("Alice give zentedex_geran:" + drone, "Alice use 1000 64 1000");
        return (LaunchStand) level().getBlockEntity(STAND);
    }

    /** The target screen's save button, as the client sends it. */
    void target(String player, int x, int y, int z) { host.player(player).connection.receive(new TargetPacket(STAND, x, y, z)); }

    /** A lever beside the ramp at 1002 64 1003 flipped on and off: one rising edge. */
    String pulse() { return host.run("Alice power 1002 64 1003 on", "Alice power 1002 64 1003 off"); }

    void fill(Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Both corners are inclusive, so a single column is filled by passing equal x and z.
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++)
            level().setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /**
     * Flight tickets are keyed by the flight's UUID and the stand's ticket by its BlockPos, so one
     * helper counts either.
     */
    long tickets(Object key) { return level().getChunkSource().tickets.stream().filter(t -> t.key().equals(key)).count(); }

    <T extends net.minecraft.world.entity.Entity> List<T> near(Class<T> type, BlockPos pos, double range) {
        // AABB(pos) is the one-block box, so range is added on every side.
        return level().getEntitiesOfClass(type, new AABB(pos).inflate(range));
    }

    /** Ticks until no flight is left, at most max ticks. */
    void flyOut(int max) {
        // Stops early once the ledger is empty, then fails if max ticks were not enough.
        for (int i = 0; i < max && !data().flights.isEmpty(); i++) host.run("tick");
        assertTrue(data().flights.isEmpty(), "flights still up");
    }

    @Test
    void adminStatusAndCancelAllStopFlightsTicketsAndSalvos() {
        // The admin command is hidden from non-operators, so the parser reports it as unknown.
        assertTrue(host.run("Bob /geranadmin status").contains("Unknown or incomplete command"));
        LaunchStand stand = stand("geran_1", "geran_1");
        target("Alice", 1100, 64, 1000);
        pulse();
        // The status line shows one active flight, one consumed receipt and a limit of 5 per
        // owner.
        assertTrue(host.run("/op Bob", "Bob /geranadmin status").contains("SVOWHITESHORES1.4.2 active=1 receipts=1 max=5"));
        host.run("tick 20");
        UUID flight = data().flights.keySet().iterator().next();
        // Nine tickets are the 3×3 chunks around the drone. The arc test checks each one lies
        // within one chunk of the flight.
        assertEquals(9, tickets(flight));
        assertEquals(1, tickets(STAND));
        assertTrue(host.run("Bob /geranadmin cancelall").contains("Все полёты отменены, чанки освобождены."));
        // Cancelling bumps cancelEpoch from 0 to 1 and releases the flight's tickets at once.
        assertTrue(data().flights.isEmpty() && data().cancelEpoch == 1 && tickets(flight) == 0);
        host.run("tick 100");
        // After 100 ticks the second drone has still not launched, and the stand's own ticket is
        // gone, so cancel also ends the pending salvo.
        assertTrue(data().flights.isEmpty() && tickets(STAND) == 0 && near(GeranDrone.class, STAND, 500).isEmpty(), "the salvo stopped");
        // The unfired drone stays loaded in the stand.
        assertEquals(1, stand.loaded());
    }

    @Test
    void placingAStandBuildsItsTopAndRampUnlessTheRampIsBlockedOrClaimed() {
        LaunchStand stand = stand();
        assertEquals(host.player("Alice").getUUID(), stand.owner);
        assertTrue(level().getBlockState(STAND.above()).is(GeranMod.STAND_TOP.get()));
        assertTrue(level().getBlockState(STAND).getValue(LaunchStandBlock.RAMPED) && LaunchPlatform.intact(level(), STAND));
        assertTrue(level().getBlockState(new BlockPos(1001, 67, 1006)).is(GeranMod.PLATFORM.get()));
        // This stone sits on the ramp path of a stand at 2000 64 2000, so placing that stand fails
        // and leaves no block behind.
        level().setBlockAndUpdate(new BlockPos(2000, 65, 2004), Blocks.STONE.defaultBlockState());
        assertTrue(host.run("Alice give zentedex_geran:launch_stand", "Alice tp 2000 64 1998", "Alice use 2000 64 2000").contains("FAIL"));
        assertTrue(level().getBlockState(new BlockPos(2000, 64, 2000)).isAir());
        // Carol's claim starts at z 336: the ramp of a stand at z 330 would reach into it
        host.run("Carol tp 500 64 500", "Carol /privat", "Alice tp 500 64 328");
        assertTrue(host.run("Alice use 500 64 330").contains("FAIL"));
        // Once Alice is a friend on Carol's claim, the ramp may reach into it.
        host.run("Carol /privat add Alice");
        assertTrue(host.run("Alice use 500 64 330").contains("SUCCESS"));
    }

    @Test
    void onlyTheOwnerUsesTheStandWhichRepairsItsRampLoadsFiveAndGivesADroneBack() {
        LaunchStand stand = stand("geran_1", "geran_2", "geran_3", "geran_4", "geran_4");
        assertEquals(5, stand.loaded());
        assertTrue(host.run("Bob tp 1000 64 998", "Bob use 1000 64 1000").contains("Управлять стойкой может только её владелец."));
        // Removing one ramp block breaks the platform, so LaunchPlatform.intact would be false
        // before the repair.
        level().removeBlock(new BlockPos(999, 64, 1002), false);
        // A sneaking use on the ramp repairs it and hands back the front drone. Variant 1 goes to
        // Alice's hand, 4 remain, and variant 2 becomes stand.drone.
        host.run("Alice sneak on", "Alice use 1001 64 1001", "Alice sneak off");
        assertTrue(LaunchPlatform.intact(level(), STAND));
        assertEquals(1, GeranMod.variant(host.player("Alice").getMainHandItem()));
        assertEquals(4, stand.loaded());
        assertEquals(2, GeranMod.variant(stand.drone));
        // Using the top with the returned drone in hand loads it again, filling all five slots.
        host.run("Alice use 1000 65 1000");
        assertTrue(host.run("Alice give zentedex_geran:geran_1", "Alice use 1000 64 1000").contains("Магазин заполнен или идёт залп."));
        // The last packet sent to the owner carries the current drone variant 2 and the count of
        // 5.
        assertEquals(new StandPacket(STAND, 0, 0, 0, 2, false, 5, false), host.player("Alice").connection.sent.getLast());
    }

    @Test
    void breakingTheStandOrItsTopDropsTheDronesAndClearsTheRamp() {
        stand("geran_1", "geran_2");
        // Breaking the stand itself removes the top and the ramp, and drops the drones in load
        // order.
        host.run("Alice break 1000 64 1000");
        assertTrue(level().getBlockState(STAND.above()).isAir() && level().getBlockState(new BlockPos(1001, 67, 1006)).isAir());
        assertEquals(List.of(1, 2), near(ItemEntity.class, STAND, 2).stream().map(e -> GeranMod.variant(e.getItem())).toList());
        near(ItemEntity.class, STAND, 2).forEach(ItemEntity::discard);
        stand("geran_3");
        // Breaking the top instead also removes the stand and its ramp.
        host.run("Alice break 1000 65 1000");
        assertTrue(level().getBlockState(STAND).isAir() && level().getBlockState(new BlockPos(999, 64, 1001)).isAir());
        assertEquals(List.of(3), near(ItemEntity.class, STAND, 2).stream().map(e -> GeranMod.variant(e.getItem())).toList());
    }

    @Test
    void aTargetIsTakenFromTheNearbyOwnerOncePerWindowAndOnlyIfValid() {
        LaunchStand stand = stand("geran_1");
        StringBuilder out = new StringBuilder();
        // Bob is not the owner, and Alice is 20 blocks away, so neither of the next two packets is
        // taken.
        out.append(host.run("Bob tp 1000 64 998", "Alice tp 1000 64 1020"));
        target("Bob", 1100, 64, 1000);
        target("Alice", 1100, 64, 1000);
        out.append(host.run("Alice tp 1000 64 998"));
        // Height 400 is refused. This packet uses up the window, so the valid one right after is
        // ignored without a message.
        target("Alice", 1100, 400, 1000);
        target("Alice", 1100, 64, 1000);
        out.append(host.run("Alice use 1000 64 1000"));
        // 9100 is 8100 blocks from the stand, past the 8000 range, giving the second refusal.
        target("Alice", 9100, 64, 1000);
        // The new window opened by this use runs out within 1201 ticks, so the packet after it is
        // dropped.
        out.append(host.run("Alice use 1000 64 1000", "tick 1201"));
        target("Alice", 1100, 64, 1000);
        out.append(host.run("tick"));
        assertFalse(stand.configured);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
        // exactly the number of refusals: height and range.
        assertEquals(2, out.toString().split("Недопустимая цель: проверьте высоту, границу мира и дальность до 8000 блоков.", -1).length - 1, out.toString());
        host.run("Alice use 1000 64 1000");
        target("Alice", 1100, 64, 1000);
        assertTrue(host.run("tick").contains("Цель сохранена: 1100, 64, 1000. Запуск — новым сигналом редстоуна."));
        assertTrue(stand.configured && stand.target.equals(new BlockPos(1100, 64, 1000)));
    }

    @Test
    void aRisingEdgeOnAnyOfTheBlocksFiresEveryDroneSixtyTicksApart() {
        LaunchStand stand = stand("geran_1", "geran_2");
        target("Alice", 1100, 64, 1000);
        // The rising edge fires the first drone at once.
        host.run("Alice power 1002 64 1003 on");
        assertEquals(1, data().flights.size());
        host.run("Alice use 1000 64 1000");
        target("Alice", 1200, 64, 1000);
        // Target packets are ignored while a salvo runs.
        assertEquals(new BlockPos(1100, 64, 1000), stand.target, "no target changes during a salvo");
        // After 60 more ticks only one drone is up. The next tick launches the second.
        host.run("tick 60");
        assertEquals(1, data().flights.size());
        host.run("tick");
        assertEquals(2, data().flights.size());
        assertEquals(0, stand.loaded());
        // Powering the top while the lever still holds the signal high is no new edge, so the
        // blocks share one combined signal.
        host.run("Alice give zentedex_geran:geran_1", "Alice use 1000 64 1000", "Alice power 1000 66 1000 on");
        assertEquals(2, data().flights.size(), "a steady signal fires nothing more");
        // Dropping both inputs and raising the top gives a fresh edge, which fires the reloaded
        // drone.
        host.run("Alice power 1002 64 1003 off", "Alice power 1000 66 1000 off", "Alice power 1000 66 1000 on");
        assertEquals(3, data().flights.size(), "the top takes a signal too");
    }

    @Test
    void aRefusedShotStopsTheSalvoWithItsReasonAndKeepsTheDrones() throws Exception {
        LaunchStand stand = stand("geran_1", "geran_2");
        String kept = " Оставшиеся дроны сохранены.";
        // The first pulse has no target yet. Every refusal keeps the loaded drones and names its
        // reason, and the checks go through the reasons in turn.
        assertTrue(pulse().contains("[Alice] Залп остановлен: Проверьте дрон, координаты и разрешение запусков." + kept), "no target yet");
        target("Alice", 1100, 64, 1000);
        GeranConfig.LAUNCH_ENABLED.set(false);
        assertTrue(pulse().contains("Залп остановлен: Проверьте дрон, координаты и разрешение запусков." + kept));
        GeranConfig.LAUNCH_ENABLED.set(true);
        level().removeBlock(new BlockPos(999, 64, 1005), false);
        assertTrue(pulse().contains("Площадка повреждена. Владелец может восстановить её правым кликом." + kept));
        host.run("Alice use 1000 64 1000");
        // The column from y 66 to 72 at x 1000, z 1009 blocks the launch corridor. The message
        // names one of its blocks.
        fill(Blocks.STONE, 1000, 66, 1009, 1000, 72, 1009);
        assertTrue(pulse().contains("Коридор запуска перекрыт блоком на 1000, 69, 1009." + kept));
        fill(Blocks.AIR, 1000, 66, 1009, 1000, 72, 1009);
        // One hundred thousand random receipts in the consumed set make the stand refuse with the
        // ledger-limit message.
        for (int i = 0; i < 100_000; i++) data().consumed.add(UUID.randomUUID());
        assertTrue(pulse().contains("Журнал запусков достиг лимита; обратитесь к администратору." + kept));
        data().consumed.clear();
        // Five flights of the same owner reach the per-owner limit of 5 shown by status.
        for (int i = 0; i < 5; i++) {
            FlightData.Flight f = new FlightData.Flight(UUID.randomUUID(), stand.owner, "minecraft:overworld", 1, 0, 100, 0, 50, 100, 0, 150);
            data().flights.put(f.id, f);
        }
        assertTrue(pulse().contains("В воздухе уже5 дронов. Дождитесь завершения полётов." + kept));
        data().flights.clear();
        assertEquals(2, stand.loaded());
        // Marking the front drone's item id as consumed makes the launch drop it. The variant 2
        // drone flies instead, which empties the stand.
        data().consumed.add(stand.itemId());
        pulse();
        assertEquals(0, stand.loaded(), "an already launched drone is dropped, the next one flies");
        assertEquals(2, data().flights.values().iterator().next().variant);
    }

    @Test
    void aFlightArcsToItsTargetWithTicketsAndStrikesACraterAndCinders() {
        // Solid stone from y 54 to 63 around the target shows both the crater and its limit. The
        // sheep stands 3.5 blocks from the impact.
        fill(Blocks.STONE, 1090, 54, 990, 1110, 63, 1010);
        Sheep sheep = new Sheep(level());
        sheep.setPos(1103.5, 64, 1000.5);
        level().addFreshEntity(sheep);
        stand("geran_1");
        target("Alice", 1100, 64, 1000);
        pulse();
        FlightData.Flight f = data().flights.values().iterator().next();
        host.run("tick 150");
        assertTrue(f.y > 80, "the arc climbs");
        GeranDrone drone = near(GeranDrone.class, STAND, 500).getFirst();
        // The visible drone entity follows the ledger flight's position exactly.
        assertEquals(f.x, drone.getX(), 1e-9);
        assertTrue(level().getChunkSource().tickets.stream().filter(t -> t.key().equals(f.id))
                .allMatch(t -> Math.abs(t.pos().x - ((int) Math.floor(f.x) >> 4)) <= 1 && Math.abs(t.pos().z - ((int) Math.floor(f.z) >> 4)) <= 1));
        flyOut(2000);
        assertTrue(drone.isRemoved() && tickets(f.id) == 0);
        // The top layer at 1100, 63, 1000 is blasted away while y 54 survives, so the crater does
        // not go all the way through the stone.
        assertTrue(level().getBlockState(new BlockPos(1100, 63, 1000)).isAir() && level().getBlockState(new BlockPos(1100, 54, 1000)).is(Blocks.STONE));
        int cinders = 0;
        for (int x = 1090; x <= 1110; x++) for (int y = 54; y <= 70; y++) for (int z = 990; z <= 1010; z++)
            if (level().getBlockState(new BlockPos(x, y, z)).is(GeranMod.CINDERS.get())) cinders++;
        assertTrue(cinders > 0);
        assertTrue(sheep.getHealth() < 20, "the blast hurts");
    }

    @Test
    void aDroneShotDownFallsWithoutABlastAndAWalledInOneIsCancelledAfterItsDetours() {
        fill(Blocks.STONE, 1090, 54, 990, 1110, 63, 1010);
        stand("geran_1", "geran_1");
        target("Alice", 1100, 64, 1000);
        pulse();
        host.run("tick 150");
        FlightData.Flight f = data().flights.values().iterator().next();
        GeranDrone drone = f.visual;
        String shot = "Bob attack " + drone.getUUID();
        // One sword hit leaves the flight with 9 hp.
        assertTrue(host.run("Bob give zentedex_solar:energy_sword", shot).contains("9.0 health left"));
        assertEquals(9, f.hp);
        host.run(shot, shot);
        // Two more hits bring it to 0: the flight is marked falling and the entity is downed.
        // Later attacks are still reported against the entity.
        assertTrue(f.falling && drone.downed() && f.hp == 0);
        assertTrue(host.run(shot).contains("1.0 health left"));
        // the second drone, under way: a wall ahead sends it on a detour, walls all round leave it none
        FlightData.Flight boxed = data().flights.values().stream().filter(g -> g != f).findFirst().orElseThrow();
        BlockPos at = BlockPos.containing(boxed.x, boxed.y, boxed.z);
        // (hx, hz) is the flight's horizontal heading as a unit vector. The loop below builds a
        // 15×15 wall 7 blocks ahead of it, at right angles to the heading.
        double hx = boxed.vx / Math.hypot(boxed.vx, boxed.vz), hz = boxed.vz / Math.hypot(boxed.vx, boxed.vz);
        for (int side = -7; side <= 7; side++) for (int up = -7; up <= 7; up++)
            level().setBlockAndUpdate(BlockPos.containing(boxed.x + hx * 7 - hz * side, boxed.y + up, boxed.z + hz * 7 + hx * side), Blocks.STONE.defaultBlockState());
        host.run("tick");
        // One tick against the wall starts an 80-tick detour.
        assertEquals(80, boxed.detour);
        at = BlockPos.containing(boxed.x, boxed.y, boxed.z);
        // A stone cube of radius 7, hollowed to radius 6, leaves the drone no way out.
        fill(Blocks.STONE, at.getX() - 7, at.getY() - 7, at.getZ() - 7, at.getX() + 7, at.getY() + 7, at.getZ() + 7);
        fill(Blocks.AIR, at.getX() - 6, at.getY() - 6, at.getZ() - 6, at.getX() + 6, at.getY() + 6, at.getZ() + 6);
        host.run("tick 200");
        // The boxed flight survives 200 blocked ticks and is removed on the tick after.
        assertTrue(data().flights.containsKey(boxed.id) && boxed.blocked == 200);
        host.run("tick");
        assertFalse(data().flights.containsKey(boxed.id));
        flyOut(2000);
        // The downed drone lands with no blast, so the stone at the target is intact.
        assertTrue(drone.isRemoved() && level().getBlockState(new BlockPos(1100, 63, 1000)).is(Blocks.STONE), "no blast");
    }

    @Test
    void theLedgerKeepsFlightsReceiptsAndEpochAcrossRestartsAndAnUnreadableOneStopsTheStart() throws Exception {
        stand("geran_1", "geran_2");
        target("Alice", 1100, 64, 1000);
        pulse();
        // Cancel sets the epoch to 1. The next pulse launches the second drone, so the ledger now
        // holds two receipts.
        host.run("/geranadmin cancelall", "tick");
        pulse();
        UUID id = data().flights.keySet().iterator().next();
        Path file = dir.resolve("world/data/zentedex_geran_flights.dat");
        assertTrue(Files.exists(file));
        host.run("tick 150");
        // A second launcher reads the save file while the host still runs, standing in for a
        // crash. It sees age 100 because the ledger is written every 100 ticks, not every tick.
        Launcher crashed = new Launcher(dir);
        crashed.startServer();
        assertEquals(100, FlightData.get(crashed.server).flights.get(id).age, "written every 100 ticks");
        // A clean restart saves first, so the age is the full 150.
        host.restart();
        assertTrue(data().cancelEpoch == 1 && data().consumed.size() == 2 && data().flights.get(id).age == 150);
        host.run("tick 10");
        FlightData.Flight f = data().flights.get(id);
        // After reloading, the flight keeps ageing and gets a new visual entity.
        assertTrue(f.age == 160 && f.visual != null && !f.visual.isRemoved(), "the flight goes on");
        // At age 24 000 the next tick removes the flight.
        f.age = 24_000;
        host.run("tick");
        assertTrue(data().flights.isEmpty(), "the age limit");
        host.run("stop");
        // Three junk bytes make the ledger unreadable, so server start throws instead of starting
        // with an empty ledger. The file is deleted afterwards.
        Files.write(file, new byte[]{1, 2, 3});
        assertThrows(IllegalStateException.class, () -> host.launcher.startServer());
        Files.delete(file);
    }

    @Test
    void inADamageScopeTheClaimHandlersStepAsideAndTheDamageIsLogged() throws Exception {
        host.run("Carol tp 500 64 500", "Carol /privat");
        Sheep claimed = new Sheep(level()), outside = new Sheep(level());
        claimed.setPos(505, 64, 505);
        outside.setPos(2000, 64, 2000);
        GeranDrone drone = GeranMod.DRONE.get().create(level());
        DamageSource blast = new DamageSource(DamageTypes.EXPLOSION, null, null);
        LivingIncomingDamageEvent onClaimed = new LivingIncomingDamageEvent(claimed, blast, 10);
        // Outside any scope, the claims handler cancels blast damage to an entity in a claim.
        Protection.onDamage(onClaimed);
        assertTrue(onClaimed.isCanceled(), "what the mixin cancels");
        ExplosionEvent.Detonate detonate = new ExplosionEvent.Detonate(level(), new net.minecraft.world.level.Explosion(null, claimed.position(), 4), List.of());
        // With no scope active, the mixin handlers do not step in for ordinary victims or
        // explosions.
        assertFalse(handle("geranDamage", new LivingIncomingDamageEvent(claimed, blast, 10)) || handle("geranExplosion", detonate));
        assertFalse(handle("geranAttack", new AttackEntityEvent(host.player("Bob"), claimed)));
        // Damage to the drone itself and attacks on it are cancelled by the mixin even outside a
        // scope.
        assertTrue(handle("geranDamage", new LivingIncomingDamageEvent(drone, blast, 10)));
        assertTrue(handle("geranAttack", new AttackEntityEvent(host.player("Bob"), drone)));
        UUID id = UUID.randomUUID();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped so the scope's damage log can be captured, and the finally block
        // always puts it back.
        System.setErr(new PrintStream(log, true));
        try (GeranDamageScope scope = new GeranDamageScope(id)) {
            // Inside the scope the handlers cancel the claims handler for the claimed sheep and
            // the explosion. Hurting the unclaimed sheep for 5 yields one logged victim in the
            // summary.
            assertTrue(handle("geranDamage", new LivingIncomingDamageEvent(claimed, blast, 10)) && handle("geranExplosion", detonate));
            outside.hurt(blast, 5);
        } finally {
            System.setErr(err);
        }
        // Closing the scope through try-with-resources clears the active state.
        assertFalse(GeranDamageScope.active());
        assertTrue(log.toString().contains("Geran damage flight=" + id + " victim=") && log.toString().contains("Geran damage summary flight=" + id + " victims=1 finalDamage=5.0"), log.toString());
    }

    /** Runs one of GeranClaimsMixin's handlers as the mixin would at the head of the claims handler; true if it cancels. */
    static boolean handle(String name, Object event) throws Exception {
        // The first declared method with this name is taken, so overloads must not share a handler
        // name.
        Method handler = java.util.stream.Stream.of(GeranClaimsMixin.class.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        // Accessibility is forced because the handler may not be public. Invoking with a null
        // receiver requires the handler to be static.
        handler.setAccessible(true);
        // The CallbackInfo is cancellable, so the handler's cancel is recorded and read back.
        CallbackInfo ci = new CallbackInfo(name, true);
        handler.invoke(null, event, ci);
        return ci.isCancelled();
    }
}
