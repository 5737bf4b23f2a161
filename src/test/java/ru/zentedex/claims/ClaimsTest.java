/*
 * Drives the claims feature end to end through the test host. Players act through command lines,
 * and protection is checked by the replies, by entity health and block state, and by posting
 * NeoForge events directly and reading whether they were cancelled. start resets MAX_CLAIMS and
 * OPS_BYPASS because several tests change them. Most tests begin from Alice's claim around (500,
 * 500) made by aliceClaims. The small entity classes give the handlers a passive mob, a hostile
 * mob and a projectile.
 */
package ru.zentedex.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

class ClaimsTest extends HostTest {
    /**
     * It does not implement Enemy, so the claim protects it from players.
     */
    static class Sheep extends LivingEntity {
        Sheep(Level level) { super(null, level); }
    }

    /**
     * It implements Enemy, which the claim leaves unprotected: Bob's attack takes it from 20 to 19
     * health.
     */
    static class Zombie extends LivingEntity implements Enemy {
        Zombie(Level level) { super(null, level); }
    }

    /**
     * A minimal projectile for ProjectileImpactEvent. Its owner decides whose hit it counts as.
     */
    static class Arrow extends Projectile {
        Arrow(Level level) { super(null, level); }
    }

    @BeforeEach
    void start() {
        // Reset before every test because tests below lower the limit or turn the bypass off.
        ClaimsConfig.MAX_CLAIMS.set(5);
        ClaimsConfig.OPS_BYPASS.set(true);
    }

    /** Alice claims the square around (500, 500): chunks 21..51. */
    private ServerLevel aliceClaims() {
        // The reply counts claims against MAX_CLAIMS, so "1 of 5" confirms both the new claim and
        // the reset limit.
        assertTrue(host.run("Alice tp 500 64 500", "Alice /privat").contains("Это 1 из 5"));
        return host.server().overworld();
    }

    @Test
    void privatClaimsASquareAndRefusesEachConflictWithItsOwnMessage() {
        // A line with no player name runs from the console, so the player-only command is refused.
        assertTrue(host.run("/privat").contains("A player is required"));
        // Alice has not moved yet, so she is still close enough to the spawn to be refused.
        assertTrue(host.run("Alice /privat").contains("слишком близко к спавну"));
        String ok = host.run("Alice tp 500 64 500", "Alice /privat");
        // A side of 336 blocks is 21 chunks of 16, running from 336 to 671 on both axes.
        assertTrue(ok.contains("Приват 336×336 блоков") && ok.contains("336 336 — 671 671") && ok.contains("Это 1 из 5"), ok);
        assertTrue(host.run("Alice /privat").contains("пересекается с твоим же приватом"));
        // A square around (700, 700) of the same size would reach into Alice's, so the refusal
        // names her.
        assertTrue(host.run("Bob tp 700 64 700", "Bob /privat").contains("рядом приват игрока Alice"));
        ClaimsConfig.MAX_CLAIMS.set(1);
        // The lower limit applies at once: Alice already holds one claim, so a distant second one
        // is refused.
        assertTrue(host.run("Alice tp 5000 64 5000", "Alice /privat").contains("у тебя уже 1 из 1"));
    }

    @Test
    void deleteInfoListAndFriends() {
        aliceClaims();
        assertTrue(host.run("Alice /privat list").contains("1) overworld: 336 336 — 671 671"));
        // Bob stands inside Alice's claim, so delete finds it but refuses him as not the owner.
        assertTrue(host.run("Bob tp 510 64 510", "Bob /privat delete").contains("удалить его может только владелец"));
        assertTrue(host.run("Alice /privat add Alice").contains("себя добавлять не нужно"));
        assertTrue(host.run("Alice /privat add Bob").contains("Bob теперь может строить"));
        assertTrue(host.run("Alice /privat add Bob").contains("Bob уже в друзьях"));
        assertTrue(host.run("Bob /privat info").contains("приват игрока Alice: 336 336 — 671 671. Друзья: Bob"));
        assertTrue(host.run("Alice /privat friends").contains("могут строить во всех твоих приватах): Bob"));
        assertTrue(host.run("Alice /privat remove Bob").contains("Bob больше не в друзьях"));
        assertTrue(host.run("Alice /privat add Nobody").contains("Unknown player"));
        // A non-operator does not get the admin branch at all, so the command parser rejects it.
        assertTrue(host.run("Bob /privat admin delete").contains("Unknown or incomplete command"));
        host.run("/op Bob");
        // Once Bob is an operator, admin delete removes the claim he stands in.
        assertTrue(host.run("Bob /privat admin delete").contains("приват Alice (336 336 — 671 671) удалён"));
        assertTrue(host.run("Alice /privat list").contains("у тебя нет приватов"));
        // The spawn zone refuses admin delete as well.
        assertTrue(host.run("Bob tp 0 64 0", "Bob /privat admin delete").contains("это спавн"));
        // Alice is still at (500, 500), and with the claim gone that land belongs to no one.
        assertTrue(host.run("Alice /privat info").contains("здесь ничья земля"));
    }

    @Test
    void strangersAreRefusedOnClaimedLandOwnersFriendsAndOperatorsAreNot() {
        ServerLevel level = aliceClaims();
        List<Boolean> leftClicks = new ArrayList<>();
        // Registered at LOWEST with cancelled events still delivered, so it records the final
        // cancel state after the claims handler has run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.LeftClickBlock.class, e -> leftClicks.add(e.isCanceled()));
        String out = host.run("Bob tp 510 64 510", "Bob place 510 64 510 minecraft:stone", "Bob break 500 63 500", "Bob use 500 63 500");
        assertTrue(out.contains("place refused") && out.contains("break refused") && out.contains("use refused"), out);
        assertEquals(List.of(true), leftClicks, "the break starts with a left-click, which the claim refuses");
        // Three refusals in one run produce one notice, so splitting on it gives exactly two
        // pieces.
        assertEquals(1, out.split("Здесь приват игрока Alice").length - 1, "one denial notice per 20 ticks: " + out);
        // After 20 ticks the notice may be shown again.
        host.run("tick 20");
        assertTrue(host.run("Bob break 500 63 500").contains("Здесь приват игрока Alice — нельзя."));
        // a click from outside on a face that points into the claim
        assertTrue(host.run("Bob tp 330 64 330", "Bob use 335 64 400 east").contains("use refused"));
        // The owner is never refused inside her own claim.
        assertTrue(host.run("Alice place 501 64 501 minecraft:stone").contains("placed"));
        host.run("Alice /privat add Bob");
        assertTrue(host.run("Bob break 501 64 501").contains("broke"));
        host.run("Alice /privat remove Bob", "Carol tp 502 64 502", "/op Carol");
        // Carol is an operator, and while OPS_BYPASS is true she may build here.
        assertTrue(host.run("Carol place 502 64 502 minecraft:stone").contains("placed"));
        ClaimsConfig.OPS_BYPASS.set(false);
        assertTrue(host.run("Carol break 502 64 502").contains("refused"));
        // free blocks may be broken by anyone
        ClaimsConfig.FREE_BLOCKS.set(List.of("minecraft:chest"));
        level.setBlockAndUpdate(new BlockPos(503, 64, 503), Blocks.CHEST.defaultBlockState());
        assertTrue(host.run("Bob break 503 64 503").contains("broke"));
        // a machine never borrows operator rights
        FakePlayer machine = new FakePlayer(level, host.player("Carol").getGameProfile());
        assertFalse(Protection.allowed(machine, level, new BlockPos(500, 64, 500)));
    }

    @Test
    void entitiesProjectilesMobsAndExplosionsInsideAClaim() {
        ServerLevel level = aliceClaims();
        ServerPlayer bob = host.player("Bob");
        Sheep sheep = new Sheep(level);
        sheep.setPos(505, 64, 505);
        Zombie zombie = new Zombie(level);
        zombie.setPos(506, 64, 506);
        level.addFreshEntity(sheep);
        level.addFreshEntity(zombie);
        // post returns whether a handler cancelled the event, so both kinds of interaction with
        // the sheep are refused for Bob.
        assertTrue(post(new PlayerInteractEvent.EntityInteract(bob, InteractionHand.MAIN_HAND, sheep)));
        assertTrue(post(new PlayerInteractEvent.EntityInteractSpecific(bob, InteractionHand.MAIN_HAND, sheep, sheep.position())));
        host.run("Bob attack " + sheep.getUUID(), "Bob attack " + zombie.getUUID());
        // The sheep keeps full health while the zombie loses a point, so only the hostile mob took
        // the player's hit.
        assertEquals(List.of(20f, 19f), List.of(sheep.getHealth(), zombie.getHealth()), "hostile mobs are not protected");
        assertTrue(post(new BlockEvent.FarmlandTrampleEvent(level, new BlockPos(500, 63, 500), Blocks.FARMLAND.defaultBlockState(), 1, sheep)));
        // hurt returns false when the damage is refused; a player's attack on a protected entity
        // inside the claim is blocked.
        assertFalse(sheep.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, bob, bob), 4));
        assertTrue(sheep.hurt(new DamageSource(DamageTypes.MOB_ATTACK, zombie, zombie), 4), "mob damage still applies");

        Arrow arrow = new Arrow(level);
        arrow.setOwner(bob);
        level.addFreshEntity(arrow);
        // The arrow's owner is Bob, so its hit on the sheep counts as his and is cancelled.
        assertTrue(post(new ProjectileImpactEvent(arrow, new EntityHitResult(sheep))));
        assertTrue(arrow.isRemoved(), "a refused projectile is discarded");

        EntityMobGriefingEvent grief = new EntityMobGriefingEvent(level, zombie);
        NeoForge.EVENT_BUS.post(grief);
        // Mob griefing is denied inside the claim.
        assertFalse(grief.canGrief());

        BlockPos wall = new BlockPos(500, 64, 510);
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // The blast at (500.5, 64.5, 508.5) with power 3 is two blocks from the centre of the
        // wall.
        level.explode(null, 500.5, 64.5, 508.5, 3, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(wall).is(Blocks.STONE), "claimed blocks are taken out of the blast");
        // Only the earlier 4 points of mob damage show, so the blast did no harm to the sheep.
        assertEquals(sheep.getMaxHealth() - 4, sheep.getHealth(), "protected entities are spared");
        ClaimsConfig.PROTECT_EXPLOSIONS.set(false);
        // With explosion protection off, the same blast removes the wall; the flag is set back to
        // true before the check.
        level.explode(null, 500.5, 64.5, 508.5, 3, Level.ExplosionInteraction.TNT);
        ClaimsConfig.PROTECT_EXPLOSIONS.set(true);
        assertTrue(level.getBlockState(wall).isAir());
    }

    @Test
    void fluidsAndPistonsDoNotCrossIntoAnotherOwnersClaim() {
        ServerLevel level = aliceClaims();
        // Alice's claim ends at block x 335 on its west side; chunk 20 (x 320..335) is outside.
        BlockPos inside = new BlockPos(336, 64, 400), outside = new BlockPos(335, 64, 400);
        // The changed cell is inside the claim and the source is outside, so the handler resets
        // the new state to the original.
        BlockEvent.FluidPlaceBlockEvent flow = new BlockEvent.FluidPlaceBlockEvent(level, inside, outside, Blocks.WATER.defaultBlockState());
        NeoForge.EVENT_BUS.post(flow);
        assertEquals(flow.getOriginalState(), flow.getNewState());
        // Source and target are both in the same claim, so the water stays.
        BlockEvent.FluidPlaceBlockEvent within = new BlockEvent.FluidPlaceBlockEvent(level, inside.offset(1, 0, 0), inside, Blocks.WATER.defaultBlockState());
        NeoForge.EVENT_BUS.post(within);
        assertTrue(within.getNewState().is(Blocks.WATER));

        // The piston stands outside at x 334; the stone at 335 would be pushed east into 336,
        // inside the claim.
        BlockPos piston = new BlockPos(334, 64, 400);
        level.setBlockAndUpdate(piston.offset(1, 0, 0), Blocks.STONE.defaultBlockState());
        assertTrue(post(new PistonEvent.Pre(level, piston, Direction.EAST, PistonEvent.PistonMoveType.EXTEND)),
                "pushing a block over the border is refused");
        // Facing west pushes away from the claim, so the piston is allowed.
        assertFalse(post(new PistonEvent.Pre(level, piston, Direction.WEST, PistonEvent.PistonMoveType.EXTEND)));
        // At (335, 64, 401) there is no block ahead to push, so only the piston head would enter x
        // 336.
        assertTrue(post(new PistonEvent.Pre(level, new BlockPos(335, 64, 401), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)),
                "the head may not extend into a claimed cell");
    }

    @Test
    void machinesMayActOnlyFromLandTheTargetsOwnerTrusts() {
        ServerLevel level = aliceClaims();
        host.run("Bob tp 2000 64 2000", "Bob /privat");
        // One position in each claim and one in unclaimed land.
        BlockPos alices = new BlockPos(500, 64, 500), bobs = new BlockPos(2000, 64, 2000), wild = new BlockPos(5000, 64, 5000);
        // The first position is where the machine acts from and the second is its target;
        // unclaimed land acting on itself, and action within one claim, are allowed.
        assertTrue(Protection.machineMay(level, wild, wild));
        assertTrue(Protection.machineMay(level, alices, alices.offset(1, 0, 0)));
        assertFalse(Protection.machineMay(level, wild, alices));
        assertFalse(Protection.machineMay(level, bobs, alices));
        host.run("Alice /privat add Bob");
        // Once Alice trusts Bob, machines on Bob's land may act on hers.
        assertTrue(Protection.machineMay(level, bobs, alices));
        assertFalse(Protection.machineMay(level, alices, bobs), "trust goes from the target's owner");
        // shellMayDamage refuses damage at a claimed position.
        assertFalse(Protection.shellMayDamage(level, alices));
    }

    @Test
    void actionbarGreetingAndSync() {
        aliceClaims();
        ServerPlayer bob = host.player("Bob");
        // shown records the messages sent to the player; the first one tells him that claims
        // exist.
        assertTrue(bob.shown.get(0).contains("на сервере есть приваты"));
        // The sync sent at login carries two claims: Alice's and the spawn zone.
        assertTrue(bob.connection.sent.stream().anyMatch(p -> p instanceof ClaimsSync s && s.claims().size() == 2), "login sync: claim and spawn");
        // Each tp is followed by 10 ticks so the action bar can update for the new place.
        String walk = host.run("Bob tp 510 64 510", "tick 10", "Bob tp 5000 64 5000", "tick 10", "Bob tp 1 64 1", "tick 10");
        assertTrue(walk.contains("[Bob] [actionbar] Приват игрока Alice") && walk.contains("[Bob] [actionbar] Ничья земля")
                && walk.contains("[Bob] [actionbar] Спавн — защищённая зона") && walk.contains("[Alice] [actionbar] Твой приват"), walk);
        int before = bob.connection.sent.size();
        host.run("Alice /privat add Bob");
        // Adding a friend resends the sync to Bob, now with Alice among the players who trust him.
        ClaimsSync last = (ClaimsSync) bob.connection.sent.get(bob.connection.sent.size() - 1);
        assertTrue(bob.connection.sent.size() > before && last.trustedBy().contains(host.player("Alice").getUUID()));
    }

    @Test
    void spawnZoneFollowsTheWorldSpawn() {
        ClaimData data = ClaimData.get(host.server());
        // Before the spawn moves, the zone covers chunks −1 to 0 on both axes.
        assertEquals(new Claim(Claim.SPAWN_ID, Claim.SPAWN_OWNER, "Спавн", Level.OVERWORLD.location(), -1, -1, 0, 0), data.spawn());
        host.server().overworld().setDefaultSpawnPos(new BlockPos(1000, 64, 1000), 0);
        // After 199 ticks the zone is still the old one, and the next tick moves it, so the zone
        // follows the spawn on a 200-tick cycle.
        host.run("tick 199");
        assertEquals(-1, data.spawn().minX());
        host.run("tick 1");
        assertEquals(62, data.spawn().minX());
        // start takes a block coordinate and a side in chunks. Block 100 lies in chunk 6, so 4
        // chunks start at 6 − 2 = 4 and 3 chunks start at 6 − 1 = 5.
        assertEquals(4, SpawnZone.start(100, 4), "even sides centre on the nearest chunk border");
        assertEquals(5, SpawnZone.start(100, 3));
        ClaimsConfig.SPAWN_CHUNKS.set(0);
        // Zero spawn chunks removes the zone at the next check; the setting goes back to 2 before
        // the assertion.
        host.run("tick 200");
        ClaimsConfig.SPAWN_CHUNKS.set(2);
        assertNull(data.spawn());
    }

    @Test
    void claimsAndFriendsSurviveARestartAndConfigIsReadFromTheWorld() throws Exception {
        aliceClaims();
        host.run("Bob tp 0 64 0", "Alice /privat add Bob");
        // The restart saves and reloads the world, so the claim and the friend list must come back
        // from disk.
        host.restart();
        assertTrue(host.run("Bob tp 510 64 510", "Bob /privat info").contains("приват игрока Alice: 336 336 — 671 671. Друзья: Bob"));
        // The server config lives in the world folder and is read again on the next start.
        Path toml = dir.resolve("world/serverconfig/zentedex_claims-server.toml");
        // Radius 1 gives sides of 3 chunks, which is 48 blocks. The free-block list gets one valid
        // id and one that is not a block id.
        Files.writeString(toml, Files.readString(toml).replace("radius = 10", "radius = 1")
                .replace("[\"gravestone:gravestone\"]", "[\"minecraft:stone\", \"not a block id\"]"));
        host.restart();
        assertTrue(host.run("Carol tp 9000 64 9000", "Carol /privat").contains("Приват 48×48 блоков"));
        // the list keeps its valid entry: a stranger may break stone in Alice's claim
        host.server().overworld().setBlockAndUpdate(new BlockPos(505, 64, 505), Blocks.STONE.defaultBlockState());
        assertTrue(host.run("Dave tp 510 64 510", "Dave break 505 64 505").contains("broke"));
    }

    private static boolean post(net.neoforged.bus.api.Event e) {
        // The cast limits this helper to events that can be cancelled; the result tells whether
        // any handler cancelled the event.
        return ((net.neoforged.bus.api.ICancellableEvent) NeoForge.EVENT_BUS.post(e)).isCanceled();
    }
}
