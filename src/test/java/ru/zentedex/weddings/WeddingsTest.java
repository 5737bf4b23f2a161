/*
 * Server-side tests of the marriage system. Each test drives named players through script lines on
 * the inherited host and checks chat, attributes, worn curios, played emotes and the saved
 * WeddingData. Most tests start from marry(), which leaves both players married and holding rings,
 * so family() and bonus() only make sense after it. Where waiting would be slow, tests edit shared
 * state directly: a request's expiry, the partner's name, or the teleport warm-up in
 * WeddingConfig. Restart tests check that families, preferences, worn rings and player items come
 * back.
 */
package ru.zentedex.weddings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.HostTest;
import io.github.kosmx.emotes.api.events.server.ServerEmoteAPI;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import top.theillusivec4.curios.api.CuriosApi;

class WeddingsTest extends HostTest {

    /** Alice and Bob stand a block apart on stone at (100, 64, 100) and marry: a proposal, then three vows from both. */
    private String marry() {
        // Both players stand on placed stone, one block apart, well inside the 8-block range.
        // Bob's first /yes accepts the proposal, and the remaining six alternate as three vows
        // from each. The returned text holds all the chat from these lines.
        return host.run("Alice tp 100.5 64 100.5", "Alice place 100 63 100 minecraft:stone", "Alice place 101 63 100 minecraft:stone",
                "Bob tp 101.5 64 100.5", "Alice /marry Bob", "Bob /yes", "Alice /yes", "Bob /yes", "Alice /yes", "Bob /yes", "Alice /yes", "Bob /yes");
    }

    /**
     * Reads the live family from the server's saved data, so a test can edit it in place and watch
     * the mod react.
     */
    private FamilyCore.Family family() { return WeddingData.get(host.server()).core.active(host.player("Alice").getUUID()); }

    private AttributeModifier bonus(String who, String id) {
        // child_armor is read from ARMOR and any other id from MOVEMENT_SPEED. The result is null
        // when the modifier is absent, which tests use to show a bonus has gone.
        return host.player(who).getAttribute(id.equals("child_armor") ? Attributes.ARMOR : Attributes.MOVEMENT_SPEED).getModifier(WeddingsMod.id(id));
    }

    @Test
    void marryRunsTheCeremonyAndGivesBothARing() {
        assertTrue(host.run("Alice /family").contains("/marry <ник> — предложение"));
        String out = marry();
        assertTrue(out.contains("[Bob] ♡ Alice предлагает вам брак. [Принять /yes] [Отказать /no]"), out);
        // Splitting on the priest prefix gives one piece more than there are matches, so
        // subtracting 1 counts the three vow prompts Bob saw.
        assertEquals(3, out.split("\\[Bob] \\[Семья] Священник").length - 1);
        assertTrue(out.contains("[Bob] ♡ Alice и Bob заключили брак!"));
        for (String name : List.of("Alice", "Bob")) assertTrue(WeddingRing.valid(host.player(name).getMainHandItem(), family(), host.player(name).getUUID()));
        assertTrue(host.run("Bob /marry Alice").contains("Один из игроков уже состоит в браке"));
        // The line with no player name runs from a non-player source, which sees the counts. The
        // same command from a player shows none.
        assertTrue(host.run("/wsweddings status").contains("marriages=1 children=0"));
        assertFalse(host.run("Alice /wsweddings status").contains("marriages"));
    }

    @Test
    void requestsRefuseWithTheirReasonAndExpire() {
        // With no player name the line runs from a non-player source, and /marry requires a
        // player.
        assertTrue(host.run("/marry Bob").contains("A player is required"));
        // Bob starts 20 blocks off, outside the 8-block range. Carol stands close by for the clash
        // checked later.
        host.run("Alice tp 100.5 64 100.5", "Bob tp 120.5 64 100.5", "Carol tp 102.5 64 100.5");
        assertTrue(host.run("Alice /marry Alice").contains("Выберите другого игрока"));
        assertTrue(host.run("Alice /marry Bob").contains("Оба игрока должны быть рядом (8 блоков)"));
        host.run("Bob tp 101.5 64 100.5", "Alice /marry Bob");
        // The proposer cannot accept their own request.
        assertTrue(host.run("Alice /yes").contains("Ожидается ответ второго игрока"));
        // Bob already has a pending request, so a second one to him is refused.
        assertTrue(host.run("Carol /marry Bob").contains("Сначала завершите текущий запрос"));
        host.run("Bob /yes", "Alice /yes");
        // Alice has already vowed this round, so a second /yes only says the other player is
        // awaited.
        assertTrue(host.run("Alice /yes").contains("Ваш ответ принят; ждём второго игрока"));
        // Expiry 0 makes the pending request stale at once. The ticks report the timeout, and the
        // request is gone, so the later /no finds nothing.
        WeddingData.get(host.server()).core.pending.get(host.player("Alice").getUUID()).expires = 0;
        assertTrue(host.run("tick 20").contains("[Bob] [Семья] Время подтверждения истекло."));
        assertTrue(host.run("Bob /no").contains("Нет активного запроса, эмоции или телепортации"));
    }

    @Test
    void acceptedKissPlaysThePairedEmoteForEightyTicks() {
        marry();
        UUID alice = host.player("Alice").getUUID(), bob = host.player("Bob").getUUID();
        host.run("Alice /kiss");
        // After marry() Bob stands 1.0 block from Alice, outside the 0.5–0.9 range, so his /yes is
        // refused. At x 101.2 he is 0.7 away and the kiss starts.
        assertTrue(host.run("Bob /yes").contains("расстояние 0,5–0,9 блока"));
        assertTrue(host.run("Bob tp 101.2 64 100.5", "Bob /yes").contains("[Alice] [Семья] Поцелуй ♡"));
        // Each partner plays a different emote of the pair.
        assertNotEquals(ServerEmoteAPI.getPlayedEmote(alice).getLeft().getUuid(), ServerEmoteAPI.getPlayedEmote(bob).getLeft().getUuid());
        // The emote lasts 80 ticks: it is still playing after 79 and gone for both after the 80th.
        host.run("tick 79");
        assertNotNull(ServerEmoteAPI.getPlayedEmote(alice));
        host.run("tick");
        assertNull(ServerEmoteAPI.getPlayedEmote(alice));
        assertNull(ServerEmoteAPI.getPlayedEmote(bob));
    }

    @Test
    void pairedEmoteNeedsAffectionAndEndsOnMoveOrCombat() {
        host.run("Carol tp 200.5 64 200.5", "Dave tp 201.2 64 200.5", "Eve tp 300.5 64 300.5", "Finn tp 301.2 64 300.5");
        // With Dave's affection off the kiss is refused. Once it is back on, two pairs kiss and
        // status counts both.
        assertTrue(host.run("Dave /family affection off", "Carol /kiss Dave").contains("Один из игроков отключил парные эмоции"));
        host.run("Dave /family affection on", "Carol /kiss Dave", "Dave /yes", "Eve /kiss Finn", "Finn /yes", "tick 5");
        assertTrue(host.run("/wsweddings status").contains("paired=2"));
        // Eve takes mob damage (combat) and Dave moves 0.3 blocks (movement). One tick later all
        // four emotes have ended, so both end causes are checked at once.
        host.player("Eve").hurt(new DamageSource(DamageTypes.MOB_ATTACK, null, null), 1);
        host.run("Dave tp 201.5 64 200.5", "tick");
        for (String name : List.of("Carol", "Dave", "Eve", "Finn")) assertNull(ServerEmoteAPI.getPlayedEmote(host.player(name).getUUID()));
    }

    @Test
    void wornRingRefreshesItsName() {
        marry();
        // Using the ring puts it in a curio slot, and renaming the partner in the saved family
        // reaches the worn stack within 20 ticks.
        host.run("Alice use");
        family().nameB = "Роберт";
        host.run("tick 20");
        // Nothing else is equipped, so the first filled curio slot holds the ring.
        ItemStack worn = CuriosApi.getCuriosInventory(host.player("Alice")).flatMap(c -> c.findFirstCurio(s -> true)).orElseThrow().stack();
        assertEquals("Кольцо «Alice ♡ Роберт»", worn.getHoverName().getString());
    }

    @Test
    void ringEquipsOnlyForItsOwnerAndLatestToken() {
        marry();
        ServerPlayer bob = host.player("Bob");
        ItemStack own = bob.getMainHandItem();
        // A copy of Alice's ring in Bob's hand belongs to Alice, so using it gives PASS.
        bob.setItemInHand(InteractionHand.MAIN_HAND, host.player("Alice").getMainHandItem().copy());
        assertTrue(host.run("Bob use").contains(": PASS"));
        bob.setItemInHand(InteractionHand.MAIN_HAND, own);
        assertTrue(host.run("Bob use").contains(": SUCCESS"));
        // Reissuing makes the ring Alice still holds stale, so it no longer equips. A second
        // reissue straight away hits the cooldown.
        assertTrue(host.run("Alice /family ring").contains("Новое кольцо выдано"));
        assertTrue(host.run("Alice use").contains(": PASS"));
        assertTrue(host.run("Alice /family ring").contains("Повторная выдача через"));
    }

    @Test
    void ringsGiveHealthThenSpeedAndHealingWhenTogether() {
        marry();
        ServerPlayer alice = host.player("Alice");
        // One worn ring raises max health from 20 to 22. The speed bonus needs both rings worn.
        host.run("Alice use", "tick 20");
        assertEquals(22, alice.getMaxHealth());
        assertNull(bonus("Alice", "partner_speed"));
        host.run("Bob use", "tick 20");
        // With both rings worn and the pair close together, Alice gets a 0.05 speed modifier.
        assertEquals(0.05, bonus("Alice", "partner_speed").amount());
        alice.setHealth(10);
        // From 10 health, 360 ticks together heal exactly 1 point.
        host.run("tick 360");
        assertEquals(11, alice.getHealth());
        // With Bob 30 blocks away the speed bonus goes, while the health bonus stays.
        host.run("Bob tp 130.5 64 100.5", "tick 20");
        assertNull(bonus("Alice", "partner_speed"));
        assertEquals(22, alice.getMaxHealth());
    }

    @Test
    void childSpawnsAtTheFamilyFollowsAndGreetsOnlyItsFamily() {
        marry();
        ServerPlayer alice = host.player("Alice");
        // Bob's /yes agrees to the child. It spawns beside Alice and gives Bob a 1.0 armor
        // modifier.
        host.run("Alice /family child", "Bob /yes", "tick 20");
        UUID id = family().childId;
        Entity child = host.server().overworld().getEntity(id);
        assertTrue(child instanceof FamilyChild && child.distanceTo(alice) < 1);
        assertEquals(1.0, bonus("Bob", "child_armor").amount());
        // The child keeps up with a 6-block move in 40 ticks and a 200-block jump in 20 ticks.
        // With Bob about 200 blocks from the child, his armor bonus is removed.
        host.run("Alice tp 106.5 64 100.5", "tick 40");
        assertTrue(child.distanceTo(alice) < 1);
        host.run("Alice tp 300.5 64 100.5", "tick 20");
        assertTrue(child.distanceTo(alice) < 1);
        assertNull(bonus("Bob", "child_armor"));
        // A family member gets a greeting, while an outsider only gets told whose child it is.
        assertTrue(host.run("Bob interact " + id).contains("[Bob] ♡ Малыш рад(а) тебя видеть!"));
        assertTrue(host.run("Carol interact " + id).contains("[Carol] Ребёнок семьи Alice и Bob"));
    }

    @Test
    void childCommandsCheckNamesModesAndAgreement() {
        marry();
        host.run("Alice /family child adopt Солнышко", "Bob /yes");
        assertTrue(host.run("Bob /family child adopt Второй").contains("В семье уже есть ребёнок"));
        // The ! breaks the name rule.
        assertTrue(host.run("Alice /family child name Bad!").contains("Имя: 1–24 буквы, цифры, пробелы или дефисы"));
        // HOME needs an agreed residence. After that, stay sets WAIT, and Bob's home sets HOME
        // with follow on Bob, the player who chose it.
        assertTrue(host.run("Alice /family child home").contains("Сначала согласуйте место проживания"));
        host.run("Alice /family child residence", "Bob /yes", "Alice /family child stay");
        assertEquals("WAIT", family().mode);
        host.run("Bob /family child home");
        assertEquals("HOME", family().mode);
        assertEquals(host.player("Bob").getUUID(), family().follow);
        assertTrue(host.run("Alice /family child").contains("Ребёнок: Солнышко; режим HOME"));
        assertTrue(host.run("Alice /family child list").contains("Солнышко: " + family().childId));
        // A random UUID matches none of the family's children.
        assertTrue(host.run("Alice /family child select " + UUID.randomUUID()).contains("Это не ваш ребёнок"));
    }

    @Test
    void tripsArriveAfterTheWarmUpUnlessTheTravellerMoves() throws InterruptedException {
        marry();
        // The warm-up is cut to one second. The real 1.1-second sleep below lets it pass before
        // the ticks run.
        WeddingConfig.warmupSeconds.set(1);
        assertTrue(host.run("Alice /family home").contains("Сначала установите дом"));
        // The shared home needs Bob's yes and is set where Alice stands, at x 100.5, which is
        // where she lands below.
        assertTrue(host.run("Alice /family sethome", "Bob /yes").contains("Общий семейный дом установлен"));
        host.run("Alice tp 120.5 64 100.5", "Alice /family home");
        Thread.sleep(1100);
        assertTrue(host.run("tick 20").contains("[Alice] [Семья] Вы прибыли к семье."));
        assertEquals(100.5, host.player("Alice").getX());
        // A second trip right after arriving is on cooldown.
        assertTrue(host.run("Alice /family home").contains("Телепортация будет доступна через"));
        // Alice accepts Bob's trip, but Bob then moves 2 blocks during the warm-up, so the trip is
        // cancelled.
        host.run("Bob tp 110.5 64 110.5", "Bob /family tp", "Alice /yes", "Bob tp 112.5 64 110.5");
        assertTrue(host.run("tick 20").contains("Телепортация отменена: движение, бой или изменение семьи"));
    }

    @Test
    void divorceNeedsAYesAndVoidsTheRings() {
        marry();
        host.run("Alice use", "tick 20");
        // Divorce asks for its own /yes. Afterwards Bob is told, and Alice's ring health bonus is
        // gone, back to 20.
        assertTrue(host.run("Alice /divorce").contains("Подтвердите развод командой /yes"));
        assertTrue(host.run("Alice /yes", "tick 20").contains("[Bob] [Семья] Ваш супруг расторг брак."));
        assertEquals(20, host.player("Alice").getMaxHealth());
        assertTrue(host.run("Bob /family info").contains("Вы не состоите в браке"));
    }

    @Test
    void familiesAndPreferencesSurviveARestart() {
        marry();
        host.run("Bob /family affection off");
        // Everything checked after the restart must have been read back from saved data: the
        // marriage, the ring name and Bob's affection setting.
        host.restart();
        assertTrue(host.run("Alice /family info").contains("Супруг: Bob."));
        // the ring in the bag keeps its name
        assertEquals("Кольцо «Alice ♡ Bob»", host.player("Bob").getMainHandItem().getHoverName().getString());
        assertFalse(WeddingData.get(host.server()).core.prefs(host.player("Bob").getUUID()).affection);
    }

    @Test
    void wornRingsAndThePlayersItemsComeBackAfterARestart() {
        marry();
        // Alice wears her ring, then uses the goggles, which go to her head, then holds 5
        // emeralds. The gold is put in the offhand directly.
        host.run("Alice use", "Bob use", "Alice give zentedex_geran:fpv_goggles", "Alice use", "Alice give minecraft:emerald 5");
        host.player("Alice").getInventory().offhand.set(0, new ItemStack(Items.GOLD_INGOT, 2));
        host.restart();
        ServerPlayer alice = host.player("Alice");
        host.run("Bob tp 0 0 0", "tick 20");
        assertEquals(0.05, bonus("Alice", "partner_speed").amount());
        // Head, main hand and offhand must hold after the restart exactly what they held before.
        assertEquals("[1 zentedex_geran:fpv_goggles, 5 minecraft:emerald, 2 minecraft:gold_ingot]",
                List.of(alice.getItemBySlot(EquipmentSlot.HEAD), alice.getMainHandItem(), alice.getOffhandItem()).toString());
    }

    @Test
    void selfTestRunsFortyTicksAfterStartThenHaltsTheServer() {
        // The property is cleared in finally, so later restarts skip the self-test even if this
        // restart throws.
        System.setProperty("wsweddings.selftest", "true");
        try { host.restart(); } finally { System.clearProperty("wsweddings.selftest"); }
        host.run("tick 39");
        // No check has run 39 ticks after start. Within the next 100 ticks all 26 run and the
        // server stops, leaving host.server() null.
        assertEquals(0, ServerSelfTest.checks);
        assertTrue(host.run("tick 100").contains("Server stopped"));
        assertEquals(26, ServerSelfTest.checks);
        assertNull(host.server());
    }

    @Test
    void shortCommandsLeaveAnotherModsRootInPlace() {
        // The other mod's /hug is registered before the restart so that both sets of commands
        // register together. Its root survives, and the weddings version is still reached under
        // /wsweddings.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("hug")
                .executes(c -> { c.getSource().sendSuccess(() -> Component.literal("other hug"), false); return 1; })));
        host.restart();
        assertTrue(host.run("Alice /hug").contains("other hug"));
        assertTrue(host.run("Alice /wsweddings hug").contains("Сначала заключите брак"));
    }
}
