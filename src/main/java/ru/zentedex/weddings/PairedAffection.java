/*
 * Runs two-player kiss and hug emotes on the server, from the first request through checks,
 * animation playback, per-tick monitoring and teardown. load fills a static map with four keyframe
 * animations from bundled JSON. request checks the pair and opens a timed offer. start repeats the
 * checks with a distance window, turns both players toward each other, stores one Session under
 * both UUIDs and force-plays the matching halves. tick ends sessions that expire or whose players
 * move, turn, fight or lose their emote, and otherwise spawns circling hearts.
 */
package ru.zentedex.weddings;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationJson;

import io.github.kosmx.emotes.api.events.server.ServerEmoteAPI;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Static-only holder whose three maps are the shared state: loaded animations by id, the running
 * Session per participant UUID (each session appears twice), and the cooldown end time per player.
 */
public final class PairedAffection {
    private static final Map<String, KeyframeAnimation> animations = new HashMap<>();
    private static final Map<UUID, Session> active = new HashMap<>();
    private static final Map<UUID, Long> cooldown = new HashMap<>();

    static void load() {
        // Resets all runtime state so a reload never keeps sessions or cooldowns that refer to old
        // animation objects.
        animations.clear(); active.clear(); cooldown.clear();
        for (var id : List.of("kiss_a", "kiss_b", "hug_a", "hug_b")) {
            var path = "/assets/zentedex_weddings/emotes/" + id + ".json";
            try (var stream = PairedAffection.class.getResourceAsStream(path)) {
                if (stream == null) throw new IllegalStateException("Missing " + path);
                List<KeyframeAnimation> loaded = AnimationJson.GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), AnimationJson.getListedTypeToken());
                // Each file must hold exactly one finite animation ending at tick 80, because
                // Session.stop is always start + 80 ticks and tick ends the session on that count.
                if (loaded.size() != 1 || loaded.getFirst().isInfinite || loaded.getFirst().stopTick != 80)
                    throw new IllegalStateException("Invalid paired animation " + id);
                animations.put(id, loaded.getFirst());
            } catch (Exception e) { throw new IllegalStateException("Cannot load paired animation " + id, e); }
        }
        WeddingsMod.LOG.info("Paired affection ready: {} animations", animations.size());
    }

    static void request(ServerPlayer sender, ServerPlayer target, boolean kiss) {
        // No distance check here, because the players are only asked to come closer after this;
        // any failure throws before the offer is opened or messages are sent.
        ready(sender, target, kiss, false);
        var data = WeddingService.data(sender);
        // The offer lasts 30_000 in the units of WeddingService.now(), matching the 30 seconds the
        // target is told.
        data.core.open(kiss ? FamilyCore.Kind.KISS : FamilyCore.Kind.HUG, sender.getUUID(), target.getUUID(), sender.getScoreboardName(), target.getScoreboardName(), WeddingService.now(), 30_000L, null);
        WeddingService.say(sender, "Запрос " + (kiss ? "на поцелуй" : "на объятия") + " отправлен " + target.getScoreboardName() + ".");
        target.sendSystemMessage(Component.literal("♡ " + sender.getScoreboardName() + (kiss ? " хочет поцеловать вас. " : " хочет обнять вас. ")).withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal("[Принять /yes]").withStyle(style -> style.withColor(ChatFormatting.GREEN).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wsweddings yes"))))
                .append(Component.literal(" [Отказать /no]").withStyle(style -> style.withColor(ChatFormatting.RED).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wsweddings no")))));
        WeddingService.say(target, "Подойдите ближе: до " + (kiss ? "0,9" : "1,1") + " блока. Ответ действует 30 секунд.");
    }

    /**
     * Throws IllegalArgumentException with a player-facing message on the first failed rule. Both
     * players are checked in order a then b, so the message reflects the first one to fail.
     */
    static void ready(ServerPlayer a, ServerPlayer b, boolean kiss, boolean checkDistance) {
        WeddingService.close(a, b, 3.0);
        if (!WeddingService.data(a).core.prefs(a.getUUID()).affection || !WeddingService.data(b).core.prefs(b.getUUID()).affection)
            throw new IllegalArgumentException("Один из игроков отключил парные эмоции: /family affection on");
        for (var player : List.of(a, b)) {
            if (active.containsKey(player.getUUID())) throw new IllegalArgumentException("Один из игроков уже участвует в парной эмоции");
            if (cooldown.getOrDefault(player.getUUID(), 0L) > WeddingService.now()) throw new IllegalArgumentException("Подождите немного перед следующей парной эмоцией");
            if (WeddingService.inCombat(player)) throw new IllegalArgumentException("Сначала выйдите из боя");
            if (!standing(player)) throw new IllegalArgumentException("Оба игрока должны стоять на сухой земле, без транспорта и использования предметов");
            if (ServerEmoteAPI.getPlayedEmote(player.getUUID()) != null) throw new IllegalArgumentException("Сначала завершите другую эмоцию");
        }
        if (checkDistance) {
            var distance = a.position().subtract(b.position()).horizontalDistance();
            // Besides the horizontal window, the players' heights may differ by at most 0.35. For
            // example, a hug at 1.0 apart and 0.2 height difference passes, but a kiss at the same
            // spacing fails because 1.0 > 0.9.
            if (Math.abs(a.getY() - b.getY()) > 0.35D || distance < 0.45D || distance > (kiss ? 0.9D : 1.1D)) throw new IllegalArgumentException("Встаньте рядом на одном уровне, расстояние " + (kiss ? "0,5–0,9" : "0,5–1,1") + " блока, затем снова /yes");
        }
    }

    private static boolean standing(ServerPlayer p) {
        return p.isAlive() && p.onGround() && !p.isPassenger() && !p.isFallFlying() && !p.isSleeping() && !p.isSwimming() && !p.isInWaterOrBubble() && !p.isShiftKeyDown() && !p.isUsingItem() && !p.isSpectator();
    }

    static void start(ServerPlayer a, ServerPlayer b, boolean kiss) {
        ready(a, b, kiss, true);
        var prefix = kiss ? "kiss_" : "hug_";
        var first = Objects.requireNonNull(animations.get(prefix + "a"));
        var second = Objects.requireNonNull(animations.get(prefix + "b"));
        var yawA = facing(a, b); var yawB = facing(b, a);
        // The teleport keeps each position but sends the new yaw with pitch 0. Head and body
        // rotation are then set to the same yaw so the paired animations line up.
        a.connection.teleport(a.getX(), a.getY(), a.getZ(), yawA, 0); b.connection.teleport(b.getX(), b.getY(), b.getZ(), yawB, 0);
        a.setYHeadRot(yawA); a.setYBodyRot(yawA); b.setYHeadRot(yawB); b.setYBodyRot(yawB);
        // start and stop are server tick counts. The stored positions and yaws are the reference
        // that valid later compares against.
        var session = new Session(a.getUUID(), b.getUUID(), a.level().dimension().location().toString(), a.position(), b.position(), yawA, yawB, first.getUuid(), second.getUuid(), a.server.getTickCount(), a.server.getTickCount() + 80);
        active.put(a.getUUID(), session); active.put(b.getUUID(), session);
        try { ServerEmoteAPI.forcePlayEmote(a.getUUID(), first); ServerEmoteAPI.forcePlayEmote(b.getUUID(), second); }
        catch (RuntimeException e) { cancel(a, false); throw e; }
        // The cooldown is set only after both emotes started. It adds the configured seconds,
        // times 1000, to WeddingService.now().
        var until = WeddingService.now() + WeddingConfig.kissSeconds.get() * 1000L; cooldown.put(a.getUUID(), until); cooldown.put(b.getUUID(), until);
        a.serverLevel().playSound(null, a.blockPosition(), kiss ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, kiss ? 1.5F : 0.9F);
        for (var player : List.of(a, b)) WeddingService.say(player, (kiss ? "Поцелуй" : "Объятия") + " ♡ Вид от третьего лица: F5. Движение или /no — отмена.");
    }

    private static float facing(ServerPlayer a, ServerPlayer b) {
        // Converts the angle from +X toward b into yaw by subtracting 90°. For example, b directly
        // +Z of a gives atan2(1, 0) = 90°, so the yaw is 0, and b directly +X gives −90.
        return (float) (Math.atan2(b.getZ() - a.getZ(), b.getX() - a.getX()) * 180D / Math.PI - 90D);
    }

    static void tick(MinecraftServer server) {
        var now = server.getTickCount();
        // Iterates over a copy because finish removes entries from active. The set also makes each
        // session, stored under two keys, run once per tick.
        for (var session : new HashSet<>(active.values())) {
            var a = server.getPlayerList().getPlayer(session.playerA); var b = server.getPlayerList().getPlayer(session.playerB);
            // A player who is offline comes back null from getPlayer, so valid fails and the
            // session is finished.
            if (now >= session.stop || !valid(a, session.posA, session.yawA, session.dimension) || !valid(b, session.posB, session.yawB, session.dimension) || !owns(session.playerA, session.emoteA) || !owns(session.playerB, session.emoteB)) {
                finish(server, session, false); continue;
            }
            if ((now - session.start) % 4 == 0) {
                // Every 4 ticks, factor advances by 0.14 rad per elapsed tick; at 8 ticks it is
                // 1.12. The two hearts per player sit π apart on a 0.55 circle, bobbing 0.35
                // around a height of 1.05.
                var factor = (now - session.start) * 0.14D;
                for (var player : List.of(a, b)) for (var i = 0; i < 2; i++) {
                    var angle = factor + i * Math.PI;
                    player.serverLevel().sendParticles(ParticleTypes.HEART, player.getX() + Math.cos(angle) * 0.55D, player.getY() + 1.05D + 0.35D * Math.sin(factor * 0.8D + i), player.getZ() + Math.sin(angle) * 0.55D, 1, 0.025D, 0.025D, 0.025D, 0.0D);
                }
            }
        }
        // Drops expired cooldowns so the map only holds players still waiting.
        cooldown.entrySet().removeIf(entry -> entry.getValue() <= WeddingService.now());
    }

    private static boolean valid(ServerPlayer p, net.minecraft.world.phys.Vec3 pos, float yaw, String dimension) {
        // distanceToSqr ≤ 0.04 allows drifting at most 0.2 blocks from the start. The yaw is
        // wrapped to −180..180 before the 45° test, so turning from 170 to −170 counts as 20°.
        return p != null && standing(p) && p.level().dimension().location().toString().equals(dimension) && p.position().distanceToSqr(pos) <= 0.04D && Math.abs(Mth.wrapDegrees(p.getYRot() - yaw)) <= 45F && !WeddingService.inCombat(p) && WeddingService.data(p).core.prefs(p.getUUID()).affection;
    }
    /**
     * True only when the player still plays this session's animation, so an emote switched by
     * other code reads as lost.
     */
    private static boolean owns(UUID id, UUID emote) { var played = ServerEmoteAPI.getPlayedEmote(id); return played != null && played.getLeft().getUuid().equals(emote); }

    /**
     * Returns false when the player has no running session, which lets callers tell whether
     * anything was cancelled.
     */
    static boolean cancel(ServerPlayer player, boolean message) { var session = active.get(player.getUUID()); if (session == null) return false; finish(player.server, session, message); return true; }

    private static void finish(MinecraftServer server, Session session, boolean message) {
        // Both entries are removed before stopping emotes, so a new request can start straight
        // away.
        active.remove(session.playerA); active.remove(session.playerB);
        for (var id : List.of(session.playerA, session.playerB)) {
            var player = server.getPlayerList().getPlayer(id); if (player == null) continue; var emote = id.equals(session.playerA) ? session.emoteA : session.emoteB;
            // Stops only the session's own emote, leaving any other emote running. Failures are
            // logged so the second player is still handled.
            try { if (owns(id, emote)) ServerEmoteAPI.playEmote(id, null, false); } catch (RuntimeException e) { WeddingsMod.LOG.warn("Could not stop paired emote for {}", id, e); }
            if (message) WeddingService.say(player, "Парная эмоция отменена.");
        }
    }

    static void clear() { active.clear(); cooldown.clear(); animations.clear(); }
    /**
     * Halved because every session is stored under both players' UUIDs.
     */
    static int activeCount() { return active.size() / 2; }
    /**
     * A snapshot at start: the dimension id string, each player's position, yaw and animation
     * UUID, and the start and stop server ticks.
     */
    private record Session(UUID playerA, UUID playerB, String dimension, net.minecraft.world.phys.Vec3 posA, net.minecraft.world.phys.Vec3 posB, float yawA, float yawB, UUID emoteA, UUID emoteB, int start, int stop) {}
    private PairedAffection() {}
}
