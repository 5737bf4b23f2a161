/*
 * Tests the account economy through the host's scripted commands: transfers and admin credit
 * commands, the balance payload for the HUD, rewards from kills and hand-mined ore under a daily
 * cap, and the death fine with casino data kept over a respawn and a restart. Each host.run line
 * names the acting player first, or starts with a slash to run from the server console. Results
 * are read back from command output, from Account.balance and from the payloads recorded on each
 * player's connection. The kill helper expects Alice at 1000 64 1000, so tests that use it
 * teleport her there first.
 */
package ru.zentedex.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.HostTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import ru.zentedex.slots.game.Account;
import ru.zentedex.slots.game.CasinoData;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.network.BalancePayload;

class EconomyTest extends HostTest {
    static long credits(ServerPlayer p) { return Account.balance(p); }

    static List<BalancePayload> balances(ServerPlayer p) {
        // Keeps the order in which the packets were recorded, so index 0 is the payload sent at
        // login and later indices follow each send.
        return p.connection.sent.stream().filter(BalancePayload.class::isInstance).map(BalancePayload.class::cast).toList();
    }

    /** A mob of the type is summoned beside Alice (at 1000 64 1000), marked as come from that spawn, and she punches it to death (20 health). */
    void kill(String type, MobSpawnType spawn) {
        host.run("/summon " + type + " 1001 64 1000");
        // The box covers only the block the mob was summoned into, and the isAlive filter skips
        // bodies left by earlier kills; getFirst throws if nothing was summoned.
        Mob mob = host.server().overworld().getEntitiesOfClass(Mob.class, new AABB(1001, 64, 1000, 1002, 65, 1001), Mob::isAlive).getFirst();
        // Setting the field directly chooses whether the kill counts as natural or from a spawner,
        // with no real spawner needed.
        mob.spawnType = spawn;
        // Twenty hits bound the loop so a mob that survives can't hang the test; the loop stops as
        // soon as the mob dies.
        for (int hits = 0; hits < 20 && mob.isAlive(); hits++) host.run("Alice attack 1001.5 65 1000.5");
    }

    @Test
    void payBalanceAndTheCasinoCreditCommands() {
        host.run("Alice tp 0 64 0", "Bob tp 10 64 10");
        assertTrue(host.run("/casino credits Alice add 500").contains("Alice: credits 500"));
        // A payment to oneself is refused even though Alice can afford it.
        assertTrue(host.run("Alice /pay Alice 10").contains("[Alice] Нельзя перевести самому себе"));
        assertTrue(host.run("Bob /pay Alice 10").contains("[Bob] Не хватает денег: на счету 0 ₽"));
        String out = host.run("Alice /pay Bob 200");
        assertTrue(out.contains("[Alice] Переведено 200 ₽ игроку Bob, осталось 300 ₽") && out.contains("[Bob] Alice перевёл тебе 200 ₽"), out);
        assertEquals(300, credits(host.player("Alice")));
        assertEquals(200, credits(host.player("Bob")));
        assertTrue(host.run("Alice /balance", "Alice /money").contains("[Alice] На счету: 300 ₽"));
        // Bob has 200, so taking 800 leaves 0 rather than a negative balance.
        assertTrue(host.run("/casino credits Bob take 800").contains("Bob: credits 0"));
        assertTrue(host.run("/casino inspect Alice")
                .contains("Alice: credits 300, level 1 (xp 0), prizes 0 worth 0, today bet 0 won 0, state 0"));
        // The same command fails when a player runs it, so the credits subcommand is not open to
        // ordinary players.
        assertTrue(host.run("Alice /casino credits Alice add 5").contains("Unknown or incomplete command"));
        assertTrue(host.run("/casino stats").contains("board: return 92.0%"));
    }

    @Test
    void rublesGoOnTheAccountWhenUsedAndTheBalanceReachesTheHudAtLoginAndEveryTenTicks() {
        ServerPlayer alice = host.player("Alice");
        // At login exactly one payload is sent, with both fields zero.
        assertEquals(List.of(new BalancePayload(0, 0)), balances(alice));
        // Using the stack of five 10-ruble items credits all 50 at once and consumes the whole
        // stack.
        host.run("Alice give wsslots:ruble_10 5", "Alice use");
        assertEquals(50, credits(alice));
        assertTrue(alice.getMainHandItem().isEmpty());
        // In both payloads the second field is the change since the previous payload: 0 to 50
        // gives (50, 50), and 50 to 75 below gives (75, 25).
        assertEquals(new BalancePayload(50, 50), balances(alice).get(1));

        host.run("/casino credits Alice add 25", "tick 9");
        // Nine ticks after the change, still no new payload; the tenth tick sends it.
        assertEquals(2, balances(alice).size());
        host.run("tick");
        assertEquals(new BalancePayload(75, 25), balances(alice).get(2));
    }

    @Test
    void killsBossesAndHandMinedOresPayUpToTheDailyCap() {
        ServerPlayer alice = host.player("Alice");
        host.run("Alice tp 1000 64 1000");
        // Each range has equal ends, so every reward is exact: a zombie pays 5, a wither 1000 and
        // an iron ore 2.
        SlotsConfig.DROPS.set(List.of("minecraft:zombie=1:5-5"));
        SlotsConfig.BOSS_DROPS.set(List.of("minecraft:wither=1:1000-1000"));
        SlotsConfig.ORE_REWARDS.set(List.of("#c:ores/iron=1:2-2"));
        SlotsConfig.DAILY_CAP.set(10L);
        // With the over-cap factor at 0, nothing pays past the cap of 10. Trace: natural zombie 5,
        // spawner zombie 0, hand-mined ore 7, creative ore still 7, wither 1000 cut to 3 giving
        // 10, next zombie 0.
        SlotsConfig.OVER_CAP.set(0.0);

        kill("minecraft:zombie", MobSpawnType.NATURAL);
        assertEquals(5, credits(alice));
        kill("minecraft:zombie", MobSpawnType.SPAWNER);
        assertEquals(5, credits(alice));
        host.run("Alice place 1000 63 1000 minecraft:iron_ore", "Alice break 1000 63 1000");
        assertEquals(7, credits(alice));
        alice.getAbilities().instabuild = true;
        host.run("Alice place 1000 63 1000 minecraft:iron_ore", "Alice break 1000 63 1000");
        assertEquals(7, credits(alice));
        kill("minecraft:wither", MobSpawnType.NATURAL);
        assertEquals(10, credits(alice));
        kill("minecraft:zombie", MobSpawnType.NATURAL);
        assertEquals(10, credits(alice));
        assertEquals(10, SlotService.session(alice).getLong("rubToday"));
    }

    @Test
    void deathFinesTheAccountAndTheSessionIsKeptOnRespawnAndAfterARestart() {
        ServerPlayer alice = host.player("Alice");
        host.run("Alice tp 1000 64 1000", "/casino credits Alice add 1000");
        SlotsConfig.DEATH_FINE_MIN.set(5.0);
        SlotsConfig.DEATH_FINE_MAX.set(5.0);
        // A fine fixed at 5% takes 50 from 1000, leaving 950.
        alice.hurt(new DamageSource(DamageTypes.GENERIC, null, null), 1000);
        assertEquals(950, credits(alice));
        assertTrue(alice.shown.contains("Ты погиб (Верхний мир, 1000 64 1000): штраф 50 ₽ (5%), на счету 950 ₽"));
        host.run("Alice respawn");
        assertEquals(950, credits(host.player("Alice")));

        CasinoData data = CasinoData.get(host.server());
        data.record(new CasinoData.Win("Alice", 5000, 50, 0, CasinoData.today(), ""));
        data.addRefund(alice.getUUID(), 70);
        // The stored 123.456 comes back after the restart as 123.46, so pools are saved rounded to
        // two decimals.
        data.pools[0] = 123.456;
        host.restart();
        assertEquals(950, credits(host.player("Alice")));
        // The restart replaces the data object, so it is fetched again before checking.
        data = CasinoData.get(host.server());
        assertEquals(123.46, data.pools[0], 1e-9);
        assertEquals(70, data.refunds.get(alice.getUUID()));
        assertEquals(List.of("Alice"), data.recent.stream().map(CasinoData.Win::name).toList());
        assertEquals(5000, data.dailyBest.amount());
        assertTrue(host.run("/slots top").contains("1. Alice — 5000 (x50)"));
    }
}
