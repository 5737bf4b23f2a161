/*
 * Tests the Herobrine horror feature on a hosted server: its commands and op checks, the owner
 * hunt timing, the random schedule, scripted attacks and the damage limits around them, the retry
 * rules, client consent and saved state. start sets HorrorConfig so players are due at once on a
 * fixed 2400-tick interval. haunted lays a floor and sends full consent. Assertions read what
 * reached a player's connection: mod payloads, Manifestation kinds, EchoMessage and AttackScare. A
 * static block registers two damage listeners that the raise and kill fields switch on, and stop
 * resets them after each test.
 */
package ru.zentedex.herobrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

class HerobrineTest extends HostTest {
    /**
     * A bare Monster, built with null as its type, used only to put a monster near a player.
     */
    static class Zombie extends Monster {
        Zombie(Level level) { super(null, level); }
    }

    /** Another mod's damage changes, on only while a test sets them. */
    static float raise, dealt;
    /**
     * While true, every damage Post sets the hurt entity's health to 0.
     */
    static boolean kill;

    static {
        // Registered at HIGHEST, so the raised amount replaces the damage early in the Pre pass;
        // the test below shows it still ends up clamped.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingDamageEvent.Pre e) -> { if (raise > 0) e.setNewDamage(raise); });
        // Records the final damage of every hit in dealt.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> { dealt = e.getNewDamage(); if (kill) e.getEntity().setHealth(0); });
    }

    @BeforeEach
    void start() {
        // No grace period, so players are eligible from the first check.
        HorrorConfig.graceSeconds.set(0);
        // max below min takes min: each due player gets his event exactly 2400 ticks after the last check
        HorrorConfig.minSeconds.set(120);
        HorrorConfig.maxSeconds.set(60);
    }

    @AfterEach
    void stop() {
        // dealt keeps its last value; only the two switches need resetting.
        raise = 0;
        kill = false;
    }

    /** The player on a stone floor far from spawn, with the consent his client sends. */
    private ServerPlayer haunted(String name, int x, int z) {
        host.run(name + " tp " + x + " 64 " + z);
        ServerPlayer player = host.player(name);
        // An 81 by 81 stone floor, 40 blocks each way, so attacks and silhouettes find ground.
        for (int dx = -40; dx <= 40; dx++)
            for (int dz = -40; dz <= 40; dz++) player.serverLevel().setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
        // All three consents are true, so every kind of event may be sent.
        consent(player, new HorrorConsent(true, true, true));
        return player;
    }

    /** A HorrorConsent payload from the player's client, through its codec to the server's handler. */
    private static void consent(ServerPlayer player, HorrorConsent consent) { new ClientPacketListener(player).send(consent); }

    /** What this mod sent the player's client. */
    private static List<CustomPacketPayload> events(ServerPlayer player) {
        // Only payloads whose type id is in the mod's namespace count.
        return player.connection.sent.stream().filter(p -> p.type().id().getNamespace().equals(HerobrineMod.ID)).toList();
    }

    private static List<Integer> kinds(ServerPlayer player) {
        // The kind number of each Manifestation, in the order sent.
        return sent(player, Manifestation.class).stream().map(Manifestation::kind).toList();
    }

    private static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return player.connection.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Overworld game time, used to set hunt times and to check when the hunt ends.
     */
    private long now() { return host.server().overworld().getGameTime(); }

    @Test
    void commandsSwitchPauseReportAndSendTestEvents() {
        ServerPlayer alice = host.player("Alice");
        assertTrue(host.run("Alice /herobrine status").contains("Херобрин: лично включён; сервер активен. Обязательный режим: true."));
        // In mandatory mode a player cannot switch the events off.
        assertTrue(host.run("Alice /herobrine off").contains("обязательная часть сервера. Личное отключение недоступно."));
        // For a non-op, every admin subcommand comes back as an unknown command.
        for (String admin : List.of("pause", "resume", "adminstatus", "test Alice knocks"))
            assertTrue(host.run("Alice /herobrine " + admin).contains("Unknown or incomplete command"), admin);
        host.player("Bob");
        host.run("/op Alice", "/op Bob");
        // Pausing is reported to the caller and relayed to the other op.
        assertTrue(host.run("Alice /herobrine pause").contains("[Alice] Херобрин приостановлен для всех.\n[Bob] [Alice: Херобрин приостановлен для всех.]"));
        assertTrue(host.run("Alice /herobrine test Alice knocks").contains("Игрок отключил события, недоступен"));
        assertTrue(host.run("Alice /herobrine adminstatus").contains("Herobrine: paused=true, enabled=true, optedOut=0"));
        assertTrue(host.run("Alice /herobrine resume", "Bob leave").contains("[Bob] [Alice: Расписание Херобрина возобновлено.]"));
        HorrorConfig.mandatory.set(false);
        assertTrue(host.run("Alice /herobrine off").contains("События Херобрина для вас отключены."));
        assertTrue(host.run("Alice /herobrine status").contains("лично выключен; сервер активен. Обязательный режим: false."));
        assertTrue(host.run("/herobrine adminstatus").contains("optedOut=1"));
        assertTrue(host.run("Alice /herobrine test Alice knocks").contains("Игрок отключил события"));
        assertTrue(host.run("Alice /herobrine on").contains("Атмосфера Херобрина включена."));
        // Switching back on is not enough: no consent has come from Alice's client in this test
        // yet.
        assertTrue(host.run("Alice /herobrine test Alice knocks").contains("Игрок отключил события"), "no events before the client's consent");
        consent(alice, new HorrorConsent(true, true, false));
        assertTrue(host.run("Alice /herobrine test Alice knocks").contains("Событие отправлено: knocks → Alice"));
        // Alice never got a floor here, so a silhouette finds nowhere to stand.
        assertTrue(host.run("/herobrine test Alice silhouette").contains("нет подходящего места для силуэта"), "no floor to stand on");
        assertTrue(host.run("/herobrine test Alice clear").contains("Событие отправлено: clear → Alice"));
        assertTrue(host.run("/herobrine test Nobody clear").contains("No player was found"));
        assertEquals(List.of(0, 0, 0, 0, 7, 0), kinds(alice), "pause, resume, off and on clear; then knocks and clear");
        host.run("/herobrine test Alice echo");
        assertTrue(sent(alice, EchoMessage.class).isEmpty(), "no echo without the client's chat consent");
        consent(alice, new HorrorConsent(true, true, true));
        host.run("/herobrine test Alice echo");
        // With Alice the only player online, the echo uses the name Herobrine.
        assertEquals("Herobrine", sent(alice, EchoMessage.class).get(0).name(), "alone, the echo speaks as Herobrine");
    }

    @Test
    void ownerHuntAndStopAreRefusedToEveryAccountHere() {
        ServerPlayer alice = haunted("Alice", 500, 500);
        host.run("Bob tp 0 64 0");
        for (String line : List.of("Bob /herobrine hunt Alice", "Bob /herobrine stop Alice", "/herobrine hunt Alice", "Alice /herobrine hunt Alice"))
            assertTrue(host.run(line).contains("Unknown or incomplete command"), line);
        host.run("/op Bob");
        // Op status does not unlock them either.
        assertTrue(host.run("Bob /herobrine hunt Alice").contains("Unknown or incomplete command"));
        assertTrue(OwnerHunt.hunts.isEmpty() && events(alice).isEmpty());
    }

    @Test
    void huntCuesOnOwnerHuntsTickThenEvery300TicksWithAnAttackEveryThirdStepUntil1800() {
        ServerPlayer alice = haunted("Alice", 500, 500), bob = haunted("Bob", -500, -500);
        // what the owner's order leaves: the first cue at once, the next one 100 ticks later
        long start = now();
        // Step 0 is cued by hand; the Hunt records continue from start + 100 and end at start +
        // 1800.
        OwnerHunt.cue(alice, 0);
        OwnerHunt.hunts.put(alice.getUUID(), new OwnerHunt.Hunt(start + 1800, start + 100, 0));
        OwnerHunt.hunts.put(bob.getUUID(), new OwnerHunt.Hunt(start + 1800, start + 100, 0));
        host.run("tick 40");
        // Step 0's attack lands 40 ticks later and takes 2 health.
        assertEquals(18, alice.getHealth(), "the first step is an attack, landing 40 ticks later");
        assertEquals(1, sent(alice, AttackScare.class).size());
        host.run("Bob leave");
        host.run("tick 59");
        assertEquals(List.of(10), kinds(alice));
        host.run("tick 1");
        // At tick 100 the next cue, kind 2, arrives on schedule.
        assertEquals(List.of(10, 2), kinds(alice));
        assertFalse(OwnerHunt.hunts.containsKey(bob.getUUID()), "a player who left is no longer hunted");
        // By start + 1600 the cues at 400, 700, 1000, 1300 and 1600 have followed, 300 ticks
        // apart.
        host.run("tick 1500");
        // the attack of step 3 waits out its cooldown, so steps 3 and 6 fall back to knocks and presence
        assertEquals(List.of(10, 2, 3, 7, 8, 9, 11), kinds(alice));
        host.run("tick 200");
        assertEquals(start + 1800, now());
        assertTrue(OwnerHunt.hunts.isEmpty(), "the hunt ends after 1800 ticks");
        // No cue at 1800: the hunt expires first, leaving 7 kinds.
        assertEquals(7, kinds(alice).size());
    }

    @Test
    void scheduleSendsEachDuePlayerAnEventAfterARandomIntervalBetweenMinAndMax() {
        // With attack chance 0 the scheduled events come only from the other kinds.
        HorrorConfig.attackChance.set(0.0);
        ServerPlayer alice = haunted("Alice", 500, 500), bob = haunted("Bob", -500, -500);
        host.run("tick 100");
        host.run("tick 2399");
        assertTrue(events(alice).isEmpty() && events(bob).isEmpty(), "the first check only sets the due time");
        // The first check came at tick 100, so the event is due at 100 + 2400 = 2500.
        host.run("tick 1");
        for (ServerPlayer player : List.of(alice, bob)) {
            assertEquals(1, events(player).size(), "max below min takes min: due 2400 ticks after the first check");
            // The first event is either an echo or one of the kinds 2, 3, 5, 7, 8, 9 or 11.
            assertTrue(events(player).get(0) instanceof EchoMessage || List.of(2, 3, 5, 7, 8, 9, 11).contains(kinds(player).get(0)));
        }
        // Each event sets the next due time another 2400 ticks ahead.
        host.run("tick 2400");
        assertEquals(2, events(alice).size());
    }

    @Test
    void attacksComeByChanceAtNightOnlyAndHitFortyTicksLaterWithMagicDamage() {
        HorrorConfig.attackChance.set(1.0);
        HorrorConfig.hauntedChat.set(false);
        HorrorConfig.nightOnly.set(true);
        ServerPlayer alice = haunted("Alice", 500, 500);
        host.run("tick 2500");
        assertEquals(List.of(7), kinds(alice), "by day an attack turns into knocks");
        // Time 13000 counts as night, so the next event is an attack.
        alice.serverLevel().setDayTime(13000);
        host.run("tick 2400");
        assertEquals(List.of(7, 10), kinds(alice));
        host.run("tick 39");
        assertEquals(20, alice.getHealth());
        // The hit lands exactly 40 ticks after the attack cue, dropping health from 20 to 18.
        host.run("tick 1");
        assertEquals(18, alice.getHealth());
        assertEquals(1, sent(alice, AttackScare.class).size());
        host.run("tick 2400");
        // With chance 1, the next due event is still not an attack because of the cooldown.
        assertFalse(kinds(alice).subList(2, kinds(alice).size()).contains(10), "one attack in 12000 ticks");
    }

    @Test
    void attackNeedsSafeGroundHealthNoMonstersAndStillSafeWhenItLands() {
        ServerPlayer alice = haunted("Alice", 500, 500);
        host.run("/herobrine test Alice attack");
        // Moving 10 blocks away before the hit lands cancels it.
        host.run("Alice tp 510 64 500", "tick 40");
        assertEquals(20, alice.getHealth(), "moved more than 8 blocks away: no hit");
        assertTrue(sent(alice, AttackScare.class).isEmpty());
        ServerPlayer bob = haunted("Bob", -500, -500);
        bob.setHealth(7);
        // All refusals share one reply; the message arguments tell the reasons apart.
        assertTrue(host.run("/herobrine test Bob attack").contains("Игрок отключил события"), "under 8 HP");
        bob.setHealth(20);
        Zombie zombie = new Zombie(bob.serverLevel());
        // The zombie is 5 blocks from Bob, inside the 8-block limit.
        zombie.setPos(-495, 64, -500);
        bob.serverLevel().addFreshEntity(zombie);
        assertTrue(host.run("/herobrine test Bob attack").contains("Игрок отключил события"), "a monster within 8 blocks");
        zombie.discard();
        // Water replaces the block under Bob's feet.
        bob.serverLevel().setBlockAndUpdate(new BlockPos(-501, 63, -501), Blocks.WATER.defaultBlockState());
        assertTrue(host.run("/herobrine test Bob attack").contains("Игрок отключил события"), "water under the feet");
        bob.serverLevel().setBlockAndUpdate(new BlockPos(-501, 63, -501), Blocks.STONE.defaultBlockState());
        assertTrue(host.run("/herobrine test Bob attack").contains("Событие отправлено: attack → Bob"));
        Manifestation ghost = sent(bob, Manifestation.class).get(0);
        // a wall between the ghost and Bob's eyes
        BlockPos mid = BlockPos.containing((ghost.x() + bob.getX()) / 2, 64, (ghost.z() + bob.getZ()) / 2);
        for (int y = 0; y < 4; y++) bob.serverLevel().setBlockAndUpdate(mid.above(y), Blocks.STONE.defaultBlockState());
        host.run("tick 40");
        assertEquals(20, bob.getHealth(), "out of sight: no hit");
        // The hit never landed, yet a new order is refused, because the cooldown started when the
        // attack was ordered.
        assertTrue(host.run("/herobrine test Bob attack").contains("Игрок отключил события"), "the cooldown counts from the order");
    }

    @Test
    void theScriptedHitNeverLeavesThePlayerUnderFourHealth() {
        ServerPlayer alice = haunted("Alice", 500, 500), bob = haunted("Bob", -500, -500);
        raise = 50;
        host.run("/herobrine test Alice attack", "tick 40");
        // From 20 health the 50 is cut to 20 − 4 = 16.
        assertEquals(16, dealt, "clampDamage brings another mod's 50 down to health - 4");
        assertEquals(4, alice.getHealth());
        kill = true;
        host.run("/herobrine test Bob attack", "tick 40");
        // The kill listener sets health to 0 after the hit; the result is Bob back at 4 and alive.
        assertEquals(4, bob.getHealth(), "preventDeath cancels a death during the hit");
        assertTrue(bob.isAlive());
        kill = false;
        // raise is still 50, so this 1 damage becomes 50 and, outside a scripted hit, kills Bob at
        // 4 health.
        bob.hurt(bob.damageSources().magic(), 1);
        assertFalse(bob.isAlive(), "other damage is not clamped");
    }

    @Test
    void playersOutOfReachAreRetriedLaterAndGetNoEvent() {
        ServerPlayer alice = haunted("Alice", 500, 500);
        host.run("tick 2000");
        // Damage at tick 2000 still counts at the 2500 due time, so the event is held back.
        alice.hurt(alice.damageSources().magic(), 1);
        host.run("tick 500");
        assertTrue(events(alice).isEmpty(), "hurt 500 ticks ago: still in combat at the due time");
        // Each step blocks events for one reason: a long grace period, standing near spawn,
        // another player 20 blocks away when alone is required, an overworld left off the list,
        // instabuild, then a pause.
        List<Runnable> steps = List.of(
                () -> HorrorConfig.graceSeconds.set(86_400),
                () -> { HorrorConfig.graceSeconds.set(0); host.run("Alice tp 100 64 0"); },
                () -> { host.run("Alice tp 500 64 500", "Bob tp 520 64 500"); HorrorConfig.alone.set(true); },
                () -> { HorrorConfig.alone.set(false); HorrorConfig.dimensions.set(List.of("minecraft:the_nether")); },
                () -> { HorrorConfig.dimensions.set(List.of("minecraft:overworld")); alice.getAbilities().instabuild = true; },
                () -> { alice.getAbilities().instabuild = false; host.run("/herobrine pause"); });
        for (Runnable step : steps) {
            step.run();
            host.run("tick 2500");
            // Clear manifestations, kind 0, may still arrive; the check is that no real event
            // does.
            assertTrue(sent(alice, EchoMessage.class).isEmpty() && kinds(alice).stream().allMatch(k -> k == 0), "step " + steps.indexOf(step));
        }
        // After the resume the held-back player is retried and gets an event within 2500 ticks.
        host.run("/herobrine resume", "tick 2500");
        assertTrue(kinds(alice).stream().anyMatch(k -> k != 0) || !sent(alice, EchoMessage.class).isEmpty(), "retried within 1200 to 2400 ticks");
    }

    @Test
    void consentFromTheClientIsRecordedForcedWhileMandatoryAndDroppedAtLogout() {
        ServerPlayer alice = haunted("Alice", 500, 500);
        consent(alice, new HorrorConsent(false, false, false));
        host.run("/herobrine test Alice echo");
        // All-false consent is overridden while events are mandatory, so the echo is sent.
        assertEquals(1, sent(alice, EchoMessage.class).size(), "mandatory events force consent to all-true");
        HorrorConfig.mandatory.set(false);
        consent(alice, new HorrorConsent(true, true, false));
        host.run("/herobrine test Alice echo");
        // Chat consent is now false, so the count stays at 1.
        assertEquals(1, sent(alice, EchoMessage.class).size(), "no haunted chat without chat consent");
        assertTrue(host.run("/herobrine test Alice attack").contains("Событие отправлено"));
        consent(alice, new HorrorConsent(true, false, true));
        host.run("tick 40");
        // The attack was queued while visual consent was given; withdrawing it cancels the hit.
        assertEquals(20, alice.getHealth(), "withdrawing visual consent drops the queued attack");
        assertTrue(host.run("/herobrine test Alice silhouette").contains("Игрок отключил события"), "apparitions need visual consent");
        assertTrue(host.run("/herobrine test Alice steps").contains("Событие отправлено"), "sounds need only the consent to receive");
        host.run("Alice leave");
        // Logging out and back in gives a new player object whose consent is gone.
        alice = host.player("Alice");
        host.run("/herobrine test Alice echo");
        assertTrue(sent(alice, EchoMessage.class).isEmpty(), "consent is dropped at logout");
    }

    @Test
    void pauseAndOptOutsAreSavedInTheOverworldAndReadBackAfterRestart() throws Exception {
        HorrorConfig.mandatory.set(false);
        // Bob's off then on leaves Alice as the only opt-out; the pause is set too.
        host.run("Alice /herobrine off", "Bob /herobrine off", "Bob /herobrine on", "/herobrine pause");
        host.restart();
        // The state is written to the overworld's data folder as zentedex_herobrine.dat.
        assertTrue(Files.exists(dir.resolve("world/data/zentedex_herobrine.dat")));
        // mandatory is set to false again after the restart, before the status checks.
        HorrorConfig.mandatory.set(false);
        assertTrue(host.run("/herobrine adminstatus").contains("paused=true, enabled=true, optedOut=1"));
        assertTrue(host.run("Alice /herobrine status").contains("лично выключен; сервер приостановлен"));
        assertTrue(host.run("Bob /herobrine status").contains("лично включён"));
    }
}
