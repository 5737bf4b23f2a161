/*
 * Runs the server-side side of marriages, a shared child entity and partner teleports, driven by
 * chat commands and NeoForge events. Command methods check the players (online, close together, a
 * safe destination) and then open a FamilyCore request. yes() checks the situation again, lets
 * FamilyCore record the answer, and once the request completes it carries out the effect, such as
 * handing out rings or starting a trip. Lasting state lives in WeddingData's FamilyCore and is
 * saved through setDirty. Combat timers, pending trips and spawned child entities live only in
 * static maps, which stopped() clears. The tick handler expires requests every 20 ticks, advances
 * trips and children, and applies the ring, partner and child attribute bonuses.
 */
package ru.zentedex.weddings;

import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Every member is static, so these maps are shared by all event handlers on one server and have to
 * be reset between server runs, which stopped() does.
 */
public final class WeddingService {
    /**
     * Maps a player id to the epoch millisecond until which that player counts as in combat.
     * markCombat sets it, and the every-20-ticks pass drops entries once their time has passed.
     */
    private static final Map<UUID, Long> combat = new HashMap<>();
    private static final Map<UUID, Long> affection = new HashMap<>();
    /**
     * Maps a family id to the child entity this service spawned. It is a transient cache that
     * tickChildren rebuilds whenever the entity is missing, removed or in another level.
     */
    private static final Map<UUID, FamilyChild> children = new HashMap<>();
    /**
     * Maps a player id to that player's one pending teleport. checkTravel refuses a second one,
     * and damage, logout, /no or any failed check in tickTrips removes the entry.
     */
    private static final Map<UUID, Trip> trips = new HashMap<>();
    /**
     * Ids of families whose ringed partners were together on the previous every-20-ticks pass. It
     * is compared with the current set so the meeting hearts appear once, and then replaced as a
     * whole.
     */
    private static Set<UUID> nearLast = new HashSet<>();
    /**
     * Server tick at which the self test runs, or 0 when none is scheduled. testStopAt is the tick
     * at which the server halts after the test.
     */
    private static int testRunAt;
    private static int testStopAt;
    /**
     * from is where the player stood when the trip started, used to detect movement. destination
     * has already passed through safe(). due is the epoch millisecond of arrival. partner is set
     * only for teleports to a spouse and names the player who must stay near the destination.
     */
    private record Trip(UUID player, UUID partner, UUID family, FamilyCore.Place from, FamilyCore.Place destination, long due) {}

    /**
     * Fixed modifier ids let modifier() find, replace or remove the single modifier for each bonus
     * on later ticks instead of adding one each time.
     */
    private static final ResourceLocation HEALTH = WeddingsMod.id("ring_health");
    private static final ResourceLocation SPEED = WeddingsMod.id("partner_speed");
    private static final ResourceLocation ARMOR = WeddingsMod.id("child_armor");
    /**
     * The ceremony questions, indexed by the request's question counter. prompt() reads the
     * current one each time yes() gets a STEP result.
     */
    private static final String[] VOWS = {
            "Добровольно ли вы вступаете в этот союз?",
            "Обещаете ли поддерживать друг друга в путешествиях, строительстве и испытаниях?",
            "Готовы ли вы хранить общий очаг и заботиться друг о друге?"
    };

    /**
     * Wall-clock epoch milliseconds. All timers here (expiry, cooldowns, combat, trips) compare
     * against it, so they do not depend on the tick rate.
     */
    public static long now() { return System.currentTimeMillis(); }
    public static WeddingData data(ServerPlayer player) { return WeddingData.get(player.server); }
    public static void say(ServerPlayer player, String text) {
        if (player != null) player.sendSystemMessage(Component.literal("[Семья] " + text).withStyle(ChatFormatting.LIGHT_PURPLE));
    }
    /**
     * Sends the text to both sides of a request. When sender and receiver are the same player, as
     * with the one-person divorce request, the text goes out once. A party who is offline is
     * skipped by say()'s null check.
     */
    static void tell(MinecraftServer server, FamilyCore.Request request, String text) {
        say(server.getPlayerList().getPlayer(request.from), text);
        if (!request.from.equals(request.to)) say(server.getPlayerList().getPlayer(request.to), text);
    }
    /**
     * Looks up a player who must be present and alive. When they are not, it throws an
     * IllegalArgumentException whose message carries the failure text.
     */
    static ServerPlayer online(MinecraftServer server, UUID id) {
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player == null || !player.isAlive()) throw new IllegalArgumentException("Второй игрок должен быть онлайн и жив");
        return player;
    }
    /**
     * Compares the squared distance with max squared, which avoids a square root; for example, max
     * 8 allows distanceToSqr up to 64. Players in different levels fail before any distance is
     * measured.
     */
    static void close(ServerPlayer a, ServerPlayer b, double max) {
        if (!a.isAlive() || !b.isAlive() || a.isSpectator() || b.isSpectator()
                || a.serverLevel() != b.serverLevel() || a.distanceToSqr(b) > max * max) {
            throw new IllegalArgumentException("Оба игрока должны быть рядом (" + (int) max + " блоков) и вне режима наблюдателя");
        }
    }
    /**
     * Returns the player's active family or throws. Family commands call it first as a guard.
     */
    public static FamilyCore.Family married(ServerPlayer player) {
        FamilyCore.Family family = data(player).core.active(player.getUUID());
        if (family == null) throw new IllegalArgumentException("Сначала заключите брак: /marry <ник>");
        return family;
    }
    static FamilyCore.Place place(ServerPlayer player) {
        return new FamilyCore.Place(player.serverLevel().dimension().location().toString(), player.getX(), player.getY(), player.getZ(), player.getYRot());
    }
    /**
     * Returns null when no level matches the stored dimension id. safe() and tickChildren both
     * check for that.
     */
    static ServerLevel level(MinecraftServer server, FamilyCore.Place place) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(place.dimension)));
    }

    /**
     * Repeats the checks the game applies to a real main-hand right click on the top face of the
     * given block. The player must be allowed to build, the block must be inside the world border,
     * level.mayInteract must pass, and the click event must not be cancelled. A use-block result
     * of FALSE also counts as a refusal, so a handler that only blocks block use still rejects the
     * spot.
     */
    static boolean permission(ServerPlayer player, ServerLevel level, BlockPos support) {
        if (!player.mayBuild() || !level.getWorldBorder().isWithinBounds(support) || !level.mayInteract(player, support)) {
            return false;
        }
        PlayerInteractEvent.RightClickBlock event = CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND,
                support, new BlockHitResult(Vec3.atCenterOf(support), Direction.UP, support, false));
        return !event.isCanceled() && event.getUseBlock() != TriState.FALSE;
    }
    /**
     * Turns a requested point into a standing spot the player may use, and only in the player's
     * current dimension. The scan goes layer by layer from the base up to two blocks higher. It
     * takes the first block where the dismount helper finds room, neither that block nor the one
     * above holds fluid, the block is not powder snow or a portal, and permission() allows the
     * block below. The returned place uses the dismount coordinates and keeps the original yaw.
     */
    static FamilyCore.Place safe(ServerPlayer player, FamilyCore.Place place) {
        ServerLevel level = level(player.server, place);
        if (level == null) throw new IllegalArgumentException("Измерение недоступно");
        if (player.serverLevel() != level) {
            throw new IllegalArgumentException("Семейный дом и телепортация работают в пределах одного измерения");
        }
        BlockPos base = BlockPos.containing(place.x, place.y, place.z);
        // The base must be inside the border and at least two blocks below the maximum build
        // height, so base + 2, the top of the scan, stays within the limit.
        if (!level.getWorldBorder().isWithinBounds(base) || base.getY() < level.getMinBuildHeight() || base.getY() > level.getMaxBuildHeight() - 2) {
            throw new IllegalArgumentException("Точка находится за границей мира");
        }
        // Loads the base chunk so the centre columns are scanned. Neighbouring columns in chunks
        // that are not loaded are skipped by the check inside the loop.
        if (!level.hasChunkAt(base)) level.getChunk(base);
        // Search the 3x3 area up to two blocks above for a free spot the player may use
        for (int yOffset = 0; yOffset <= 2; yOffset++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            BlockPos potential = base.offset(x, yOffset, z);
            if (!level.hasChunkAt(potential)) continue;
            Vec3 dismount = DismountHelper.findSafeDismountLocation(EntityType.PLAYER, level, potential, true);
            BlockState state = level.getBlockState(potential);
            if (dismount != null && level.getFluidState(potential).isEmpty()
                    && level.getFluidState(potential.above()).isEmpty()
                    && !state.is(Blocks.POWDER_SNOW) && !state.is(Blocks.NETHER_PORTAL)
                    && !state.is(Blocks.END_PORTAL) && !state.is(Blocks.END_GATEWAY)
                    && permission(player, level, potential.below())) {
                return new FamilyCore.Place(place.dimension, dismount.x, dismount.y, dismount.z, place.yaw);
            }
        }
        throw new IllegalArgumentException("Нет безопасного доступного места: проверьте приват и свободный проход");
    }

    /**
     * Requires the pair to be within range, then opens a PROPOSAL that lives requestSeconds. The
     * target gets clickable buttons that run the yes and no subcommands.
     */
    public static void propose(ServerPlayer from, ServerPlayer to) {
        close(from, to, WeddingConfig.range.get());
        data(from).core.open(FamilyCore.Kind.PROPOSAL, from.getUUID(), to.getUUID(), from.getScoreboardName(), to.getScoreboardName(),
                now(), WeddingConfig.requestSeconds.get() * 1000L, null);
        say(from, "Предложение отправлено " + to.getScoreboardName() + ". Ожидаем ответ.");
        to.sendSystemMessage(Component.literal("♡ " + from.getScoreboardName() + " предлагает вам брак. ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal("[Принять /yes]").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wsweddings yes"))))
                .append(Component.literal(" [Отказать /no]").withStyle(Style.EMPTY.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wsweddings no")))));
    }
    static void prompt(MinecraftServer server, FamilyCore.Request request) {
        tell(server, request, "Священник: " + VOWS[request.question]
                + " Каждый отвечает /yes (или /wsweddings yes).");
    }
    /**
     * Checks the request again before recording the answer, because players may have moved, died
     * or logged out since it was opened. Kiss and hug need paired readiness. Proposal, ceremony,
     * child and home need the pair close together. Home and residence need the agreed place to be
     * safe for both. Teleports need the travel rules plus a safe spot at the receiver's position.
     * Any failure throws before FamilyCore sees the answer. Divorce skips all of this.
     */
    public static void yes(ServerPlayer player) {
        WeddingData data = data(player);
        FamilyCore.Request pending = data.core.pending.get(player.getUUID());
        if (pending == null) throw new IllegalArgumentException("Нет запроса для подтверждения");
        if (pending.kind != FamilyCore.Kind.DIVORCE) {
            ServerPlayer a = online(player.server, pending.from), b = online(player.server, pending.to);
            if (pending.kind == FamilyCore.Kind.KISS || pending.kind == FamilyCore.Kind.HUG) PairedAffection.ready(a, b, pending.kind == FamilyCore.Kind.KISS, true);
            if (pending.kind == FamilyCore.Kind.PROPOSAL || pending.kind == FamilyCore.Kind.CEREMONY
                    || pending.kind == FamilyCore.Kind.CHILD || pending.kind == FamilyCore.Kind.HOME) {
                close(a, b, WeddingConfig.range.get());
            }
            if (pending.kind == FamilyCore.Kind.HOME || pending.kind == FamilyCore.Kind.RESIDENCE) {
                safe(a, pending.place); safe(b, pending.place);
            }
            if (pending.kind == FamilyCore.Kind.TELEPORT) {
                checkTravel(a, data.core.families.get(pending.family));
                // a is the requester who will travel, so the spot is checked at b's current
                // position, using a's permissions.
                safe(a, place(b));
            }
        }
        FamilyCore.Kind kind = pending.kind;
        FamilyCore.Answer result = data.core.yes(player.getUUID(), now());
        // WAIT means only one side has answered so far, and nothing else happens yet.
        if (result.status() == FamilyCore.Status.WAIT) { say(player, "Ответ принят. Ждём второго игрока."); return; }
        if (result.status() == FamilyCore.Status.STEP) {
            // When a proposal moves on to a step, the deadline is reset to ceremonySeconds from
            // now before the first vow is asked.
            if (kind == FamilyCore.Kind.PROPOSAL) pending.expires = now() + WeddingConfig.ceremonySeconds.get() * 1000L;
            prompt(player.server, pending); return;
        }
        // Reaching this point means the request is complete. The data is marked dirty before the
        // side effects run, so an exception from a later online() call cannot leave the change
        // unsaved.
        data.setDirty();
        FamilyCore.Family family = result.family();
        switch (pending.kind) {
            case KISS -> PairedAffection.start(online(player.server, pending.from), online(player.server, pending.to), true);
            case HUG -> PairedAffection.start(online(player.server, pending.from), online(player.server, pending.to), false);
            case CEREMONY -> {
                // Both spouses get a ring, the whole server gets the announcement, and each spouse
                // gets twelve hearts and a bell sound at their position.
                give(online(player.server, family.a), family); give(online(player.server, family.b), family);
                player.server.getPlayerList().broadcastSystemMessage(Component.literal("♡ " + family.nameA + " и " + family.nameB
                        + " заключили брак! Счастья семье на Тихих Холмах!").withStyle(ChatFormatting.GOLD), false);
                for (UUID id : List.of(family.a, family.b)) {
                    ServerPlayer receiver = online(player.server, id); hearts(receiver, 12);
                    receiver.serverLevel().playSound(null, receiver.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.6F, 1.3F);
                    say(receiver, "Кольцо получено! Наденьте его в Curios. Команды: /family");
                }
                WeddingsMod.LOG.info("Wedding completed: {} {} family={}", family.a, family.b, family.id);
            }
            case DIVORCE -> {
                say(player, "Брак расторгнут. Старые кольца больше не дают бонусов. Ребёнок остаётся общим.");
                // The other spouse may be offline, in which case getPlayer returns null and say()
                // sends nothing.
                say(player.server.getPlayerList().getPlayer(family.other(player.getUUID())), "Ваш супруг расторг брак. Доступ к общему ребёнку сохранён.");
                WeddingsMod.LOG.info("Wedding divorce family={} actor={}", family.id, player.getUUID());
            }
            case CHILD -> {
                // Stamps the adoption time for both parents, which starts the adoptionHours
                // cooldown that adopt() checks.
                data.core.prefs(family.a).lastAdoption = now(); data.core.prefs(family.b).lastAdoption = now(); data.setDirty();
                tell(player.server, pending, "В семье появился ребёнок: " + family.childName + "! /family child help");
            }
            case HOME -> tell(player.server, pending, "Общий семейный дом установлен. /family home");
            case RESIDENCE -> tell(player.server, pending, "Место проживания ребёнка согласовано.");
            case CHILD_NAME -> tell(player.server, pending, "Имя ребёнка изменено: " + family.childName);
            // The requester travels to where the receiver stands now. The receiver's id is stored
            // so the trip is dropped if they walk away before arrival.
            case TELEPORT -> startTrip(online(player.server, pending.from), family, place(online(player.server, pending.to)), pending.to);
            default -> {}
        }
    }
    /**
     * A single /no cancels everything the player has pending: a paired emote, a FamilyCore request
     * and a trip. It throws only when none of the three existed. When there was a request, its
     * message is the one shown and the trip message is not.
     */
    public static void no(ServerPlayer player) {
        boolean reaction = PairedAffection.cancel(player, true);
        FamilyCore.Request request = data(player).core.cancel(player.getUUID());
        Trip trip = trips.remove(player.getUUID());
        if (request == null && trip == null && !reaction) throw new IllegalArgumentException("Нет активного запроса, эмоции или телепортации");
        if (request != null) tell(player.server, request, "Запрос отменён.");
        else if (trip != null) say(player, "Телепортация отменена.");
    }

    /**
     * When the inventory has no room, the ring is dropped at the player with its target set to
     * them, so only that player can pick it up.
     */
    static void give(ServerPlayer player, FamilyCore.Family family) {
        ItemStack ring = WeddingRing.create(family, player.getUUID());
        if (!player.getInventory().add(ring)) {
            ItemEntity dropped = player.drop(ring, false);
            if (dropped != null) dropped.setTarget(player.getUUID());
            say(player, "Инвентарь полон: кольцо лежит рядом и предназначено вам.");
        }
    }
    /**
     * The cooldown runs reissueHours from the last reissue time, and a stored 0 means never
     * reissued, which skips the wait. For example, with 90 minutes left the message says 90 min;
     * anything under a minute still shows 1. A new random ring id and the current time are
     * recorded before the item is made, which also restarts the cooldown.
     */
    public static void reissue(ServerPlayer player) {
        FamilyCore.Family family = married(player);
        long left = family.reissue(player.getUUID()) + WeddingConfig.reissueHours.get() * 3600000L - now();
        if (family.reissue(player.getUUID()) > 0 && left > 0) {
            throw new IllegalArgumentException("Повторная выдача через " + Math.max(1, left / 60000L) + " мин.");
        }
        family.ring(player.getUUID(), UUID.randomUUID(), now()); data(player).setDirty(); give(player, family);
        say(player, "Новое кольцо выдано; прежняя копия больше не даёт бонусов.");
    }
    public static void affection(ServerPlayer player, boolean kiss) {
        FamilyCore.Family family = married(player);
        PairedAffection.request(player, online(player.server, family.other(player.getUUID())), kiss);
    }

    /**
     * Saves the preference first. When switching off, it also stops any running paired emote and
     * cancels the player's pending kiss or hug request, telling both sides.
     */
    public static void setAffection(ServerPlayer player, boolean enabled) {
        data(player).core.prefs(player.getUUID()).affection = enabled;
        data(player).setDirty();
        if (!enabled) {
            PairedAffection.cancel(player, true);
            FamilyCore.Request pending = data(player).core.pending.get(player.getUUID());
            if (pending != null && (pending.kind == FamilyCore.Kind.KISS || pending.kind == FamilyCore.Kind.HUG)) {
                data(player).core.cancel(player.getUUID());
                tell(player.server, pending, "Парная эмоция отменена: игрок отключил эмоции.");
            }
        }
        say(player, "Поцелуи, объятия и семейные сердечки: " + (enabled ? "включены" : "выключены"));
    }

    /**
     * Opens a request addressed from the player to the same player, with a fixed 30 second
     * lifetime, so the actor's own /yes completes it without the spouse.
     */
    public static void divorce(ServerPlayer player) {
        FamilyCore.Family family = married(player);
        data(player).core.open(FamilyCore.Kind.DIVORCE, player.getUUID(), player.getUUID(), family.name(player.getUUID()), family.name(player.getUUID()), now(), 30_000L, family.id);
        say(player, "Подтвердите развод командой /yes в течение 30 секунд. Кольца утратят силу, ребёнок останется общим. /no — отмена.");
    }

    /**
     * Days together are counted by integer division by 86,400,000 ms; for example, a wedding 36
     * hours ago shows 1. The wedding date is shown as a local date in a fixed time zone.
     */
    public static void info(ServerPlayer player) {
        FamilyCore core = data(player).core; FamilyCore.Family family = core.active(player.getUUID());
        if (family == null) say(player, "Вы не состоите в браке. /marry <ник>");
        else {
            say(player, "Супруг: " + family.name(family.other(player.getUUID())) + ". Свадьба: "
                    + Instant.ofEpochMilli(family.marriedAt).atZone(ZoneId.of("Europe/Moscow")).toLocalDate()
                    + ". Вместе " + Math.max(0, (now() - family.marriedAt) / 86_400_000L) + " дн.");
            say(player, "Кольцо: +" + WeddingConfig.health.get() + " здоровья; вместе +" + Math.round(WeddingConfig.speed.get() * 100) + "% скорости. Дом: " + (family.home == null ? "не установлен" : "установлен"));
        }
        // The child is looked up separately from the active marriage, so its line is printed
        // whenever core.child finds one.
        FamilyCore.Family child = core.child(player.getUUID());
        if (child != null) say(player, "Ребёнок: " + child.childName + "; режим " + child.mode + "; ID " + child.childId);
    }

    /**
     * Shared helper for requests sent to the spouse. It throws when the spouse is offline and uses
     * requestSeconds as the lifetime.
     */
    static FamilyCore.Request request(ServerPlayer from, FamilyCore.Family family, FamilyCore.Kind kind) {
        ServerPlayer partner = online(from.server, family.other(from.getUUID()));
        return data(from).core.open(kind, from.getUUID(), partner.getUUID(), from.getScoreboardName(), partner.getScoreboardName(), now(), WeddingConfig.requestSeconds.get() * 1000L, family.id);
    }

    /**
     * Both spouses must be close together, and the proposed home must be safe for each of them
     * before the HOME request stores it.
     */
    public static void setHome(ServerPlayer player) {
        FamilyCore.Family family = married(player); ServerPlayer partner = online(player.server, family.other(player.getUUID()));
        close(player, partner, WeddingConfig.range.get()); FamilyCore.Place home = safe(player, place(player)); safe(partner, home);
        FamilyCore.Request request = request(player, family, FamilyCore.Kind.HOME); request.place = home;
        tell(player.server, request, player.getScoreboardName() + " предлагает общий дом в этом месте. Второй супруг: /yes или /no.");
    }
    /**
     * Needs no consent from the spouse. It passes a null guest, so no partner position is watched
     * during the trip.
     */
    public static void home(ServerPlayer player) {
        FamilyCore.Family family = married(player);
        if (family.home == null) throw new IllegalArgumentException("Сначала установите дом: /family sethome");
        startTrip(player, family, family.home, null);
    }

    /**
     * Checks travel rules and the target spot before asking, so obvious failures are caught at
     * once. yes() repeats both checks when the spouse accepts.
     */
    public static void teleport(ServerPlayer player) {
        FamilyCore.Family family = married(player); checkTravel(player, family);
        ServerPlayer partner = online(player.server, family.other(player.getUUID())); safe(player, place(partner));
        request(player, family, FamilyCore.Kind.TELEPORT); say(player, "Запрос телепортации отправлен.");
        say(partner, player.getScoreboardName() + " просит телепортацию к вам: /yes или /no.");
    }
    /**
     * The cooldown counts from the last completed teleport. For example, with teleportSeconds 60
     * and the last use 45 s ago, left is 15,000 ms and the message says 15 seconds. A stored 0
     * means never used.
     */
    static void checkTravel(ServerPlayer player, FamilyCore.Family family) {
        if (family == null || !family.active || !player.isAlive() || player.isSpectator() || player.isPassenger()) throw new IllegalArgumentException("Телепортация сейчас недоступна");
        if (combat.getOrDefault(player.getUUID(), 0L) > now()) throw new IllegalArgumentException("После урона нужно выйти из боя");
        if (trips.containsKey(player.getUUID())) throw new IllegalArgumentException("Телепортация уже готовится");
        long left = family.teleport(player.getUUID()) + WeddingConfig.teleportSeconds.get() * 1000L - now();
        if (family.teleport(player.getUUID()) > 0 && left > 0) throw new IllegalArgumentException("Телепортация будет доступна через " + Math.max(1, left / 1000L) + " сек.");
    }
    /**
     * The starting position is saved so that tickTrips can cancel the trip once the player moves
     * more than one block. The arrival time is warmupSeconds from now.
     */
    static void startTrip(ServerPlayer player, FamilyCore.Family family, FamilyCore.Place destination, UUID guest) {
        checkTravel(player, family); FamilyCore.Place validated = safe(player, destination);
        trips.put(player.getUUID(), new Trip(player.getUUID(), guest, family.id, place(player), validated, now() + WeddingConfig.warmupSeconds.get() * 1000L));
        say(player, "Телепортация через " + WeddingConfig.warmupSeconds.get() + " сек. Не двигайтесь и не получайте урон. /family no — отмена.");
    }

    /**
     * Trims the input, then allows 1 to 24 letters, digits, spaces, underscores, apostrophes or
     * hyphens in any script.
     */
    static String childName(String raw) {
        String name = raw.trim();
        if (!name.matches("[\\p{L}\\p{N} _'-]{1,24}")) throw new IllegalArgumentException("Имя: 1–24 буквы, цифры, пробелы или дефисы");
        return name;
    }

    /**
     * Both spouses are checked: the time since their last adoption must exceed adoptionHours, and
     * the number of families they belong to that have a child must stay below childrenPerParent.
     * For example, with a limit of 1, a parent who still belongs to an earlier family with a child
     * blocks adoption.
     */
    public static void adopt(ServerPlayer player, String rawName) {
        FamilyCore.Family family = married(player);
        if (family.childId != null) throw new IllegalArgumentException("В семье уже есть ребёнок. /family child help");
        close(player, online(player.server, family.other(player.getUUID())), WeddingConfig.range.get());
        for (UUID id : List.of(family.a, family.b)) {
            long last = data(player).core.prefs(id).lastAdoption;
            if (last > 0 && now() - last < WeddingConfig.adoptionHours.get() * 3_600_000L) throw new IllegalArgumentException("После появления ребёнка нужно подождать " + WeddingConfig.adoptionHours.get() + " ч. перед следующим");
            if (data(player).core.families.values().stream().filter(x -> x.childId != null && x.member(id)).count() >= WeddingConfig.childrenPerParent.get()) throw new IllegalArgumentException("Достигнут лимит детей у одного из родителей");
        }
        String name = childName(rawName); FamilyCore.Request request = request(player, family, FamilyCore.Kind.CHILD); request.text = name;
        tell(player.server, request, "Создать общего ребёнка «" + name + "»? Второй супруг: /yes или /no.");
    }
    static FamilyCore.Family ownChild(ServerPlayer player) {
        FamilyCore.Family family = data(player).core.child(player.getUUID());
        if (family == null) throw new IllegalArgumentException("У вас пока нет ребёнка. /family child adopt <имя>");
        return family;
    }
    /**
     * The mode is kept as an exact string. HOME needs an anchor or a home, and copies the home
     * into the anchor when no residence was agreed. WAIT stores a safe spot at the player's
     * position. In every mode the caller becomes the follow player, whom tickChildren uses for
     * FOLLOW and for the occasional hearts.
     */
    public static void childMode(ServerPlayer player, String mode) {
        FamilyCore.Family child = ownChild(player);
        if (mode.equals("HOME") && child.anchor == null && child.home == null) throw new IllegalArgumentException("Сначала согласуйте место проживания: /family child residence");
        child.mode = mode; child.follow = player.getUUID(); if (mode.equals("WAIT")) child.stay = safe(player, place(player));
        if (mode.equals("HOME") && child.anchor == null) child.anchor = child.home; data(player).setDirty();
        say(player, "Режим ребёнка: " + mode);
    }
    /**
     * The new residence must be safe for both parents, so the other parent has to be online when
     * it is proposed.
     */
    public static void residence(ServerPlayer player) {
        FamilyCore.Family child = ownChild(player); FamilyCore.Place place = safe(player, place(player));
        safe(online(player.server, child.other(player.getUUID())), place);
        FamilyCore.Request request = request(player, child, FamilyCore.Kind.RESIDENCE); request.place = place;
        tell(player.server, request, "Изменить место проживания ребёнка? Второй родитель: /yes или /no.");
    }
    public static void renameChild(ServerPlayer player, String rawName) {
        FamilyCore.Family child = ownChild(player); String name = childName(rawName);
        FamilyCore.Request request = request(player, child, FamilyCore.Kind.CHILD_NAME); request.text = name;
        tell(player.server, request, "Назвать ребёнка «" + name + "»? Второй родитель: /yes или /no.");
    }
    /**
     * Only a child of a family the player belongs to can be selected; otherwise the orElseThrow
     * message is raised.
     */
    public static void selectChild(ServerPlayer player, UUID childId) {
        FamilyCore core = data(player).core;
        FamilyCore.Family child = core.families.values().stream().filter(x -> childId.equals(x.childId) && x.member(player.getUUID())).findFirst().orElseThrow(() -> new IllegalArgumentException("Это не ваш ребёнок"));
        core.prefs(player.getUUID()).selectedChild = childId; data(player).setDirty(); say(player, "Выбран ребёнок: " + child.childName);
    }
    public static void children(ServerPlayer player) {
        for (FamilyCore.Family family : data(player).core.families.values()) if (family.member(player.getUUID()) && family.childId != null) {
            say(player, family.childName + ": " + family.childId + " — /family child select <ID>");
        }
    }

    /**
     * Spawns count heart particles spread about 0.35 blocks around a point 1.5 blocks above the
     * feet, with zero speed.
     */
    static void hearts(ServerPlayer player, int count) {
        player.serverLevel().sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.5, player.getZ(),
                count, 0.35, 0.30, 0.35, 0.0);
    }

    /**
     * True only if the Curios inventory holds a ring that WeddingRing.valid accepts for this
     * family and player. A player without a Curios inventory yields false.
     */
    static boolean wearing(ServerPlayer player, FamilyCore.Family family) {
        return CuriosApi.getCuriosInventory(player).flatMap(inventory ->
                inventory.findFirstCurio(stack -> WeddingRing.valid(stack, family, player.getUUID()))).isPresent();
    }

    /**
     * Keeps at most one transient modifier under the id, at the requested amount. A zero amount
     * removes it, a different amount replaces it, and an equal amount is left alone. Transient
     * modifiers are not saved with the player, so the every-20-ticks pass puts them back.
     */
    static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute); if (instance == null) return;
        AttributeModifier current = instance.getModifier(id);
        if (current != null && (amount == 0 || current.amount() != amount)) { instance.removeModifier(id); current = null; }
        if (amount != 0 && current == null) instance.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * When the wsweddings.selftest system property is true, the self test is scheduled 40 ticks
     * after start.
     */
    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        WeddingData data = WeddingData.get(event.getServer()); PairedAffection.load();
        WeddingsMod.LOG.info("EXAMPLE SERVER Weddings 1.1.0 ready; families={} children={}", data.core.families.size(),
                data.core.families.values().stream().filter(x -> x.childId != null).count());
        if (Boolean.getBoolean("wsweddings.selftest")) testRunAt = event.getServer().getTickCount() + 40;
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        PairedAffection.clear(); combat.clear(); affection.clear(); children.clear();
        trips.clear(); nearLast.clear(); testRunAt = 0; testStopAt = 0;
    }

    /**
     * Refreshes the stored name in every family the player belongs to, not only the active one, so
     * messages use the current name.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        WeddingData data = data(player);
        for (FamilyCore.Family family : data.core.families.values()) if (family.member(player.getUUID())) {
            if (family.a.equals(player.getUUID())) family.nameA = player.getScoreboardName(); else family.nameB = player.getScoreboardName();
            data.setDirty();
        }
        if (data.core.active(player.getUUID()) != null) {
            say(player, "С возвращением! Семейные команды: /family");
        }
    }

    /**
     * Drops everything tied to the leaving player. Each side of a cancelled request is told, if
     * online.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PairedAffection.cancel(player, true);
        FamilyCore.Request request = data(player).core.cancel(player.getUUID());
        if (request != null) tell(player.server, request, "Запрос отменён: игрок вышел.");
        trips.remove(player.getUUID()); combat.remove(player.getUUID());
    }

    /**
     * Pushes the combat deadline combatSeconds into the future and cancels any pending trip. This
     * is why taking or dealing damage interrupts a teleport warmup.
     */
    static void markCombat(ServerPlayer player) {
        combat.put(player.getUUID(), now() + WeddingConfig.combatSeconds.get() * 1000L);
        if (trips.remove(player.getUUID()) != null) say(player, "Телепортация отменена из-за боя.");
    }
    static boolean inCombat(ServerPlayer player) { return combat.getOrDefault(player.getUUID(), 0L) > now(); }

    /**
     * Marks both the damaged player and a player who caused the damage. Hits dealing zero or less
     * damage are ignored.
     */
    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        if (event.getNewDamage() <= 0) return;
        if (event.getEntity() instanceof ServerPlayer player) markCombat(player);
        if (event.getSource().getEntity() instanceof ServerPlayer player) markCombat(player);
    }

    /**
     * At highest priority, sends clicks on the child straight to its own mobInteract and cancels
     * the event with that result. The specific-position variant below does the same.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof FamilyChild child) {
            event.setCanceled(true);
            event.setCancellationResult(child.mobInteract(event.getEntity(), event.getHand()));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getTarget() instanceof FamilyChild child) {
            event.setCanceled(true);
            event.setCancellationResult(child.mobInteract(event.getEntity(), event.getHand()));
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer(); PairedAffection.tick(server);
        // Runs the self test once at its scheduled tick, logs any throwable instead of crashing
        // the tick, and halts the server 20 ticks later.
        if (testRunAt > 0 && server.getTickCount() >= testRunAt) {
            testRunAt = 0;
            try { ServerSelfTest.run(server); }
            catch (Throwable throwable) { WeddingsMod.LOG.error("WEDDINGS SELFTEST FAILED", throwable); }
            testStopAt = server.getTickCount() + 20;
        }
        if (testStopAt > 0 && server.getTickCount() >= testStopAt) { testStopAt = 0; server.halt(false); return; }
        // Everything below runs only on every 20th tick.
        if (server.getTickCount() % 20 != 0) return;
        WeddingData data = WeddingData.get(server); FamilyCore core = data.core; long instant = now();
        for (FamilyCore.Request request : core.expire(instant)) tell(server, request, "Время подтверждения истекло.");
        // Copies the pending requests through a set, so each request object is checked once even
        // if it is stored under more than one key, and cancel() can change the pending map during
        // the loop.
        for (FamilyCore.Request request : List.copyOf(new HashSet<>(core.pending.values()))) {
            if (request.kind != FamilyCore.Kind.CEREMONY) continue;
            ServerPlayer a = server.getPlayerList().getPlayer(request.from), b = server.getPlayerList().getPlayer(request.to);
            if (a == null || b == null || !a.isAlive() || !b.isAlive() || a.level() != b.level()
                    || a.distanceToSqr(b) > WeddingConfig.range.get() * WeddingConfig.range.get()) {
                core.cancel(request.from);
                tell(server, request, "Церемония отменена: супруги должны оставаться рядом и быть живыми.");
            }
        }
        tickTrips(server, data); tickChildren(server, data);
        Set<UUID> nearNow = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            FamilyCore.Family marriage = core.active(player.getUUID());
            // The health bonus needs only this player's ring. The speed bonus needs both spouses
            // alive, in the same level, within partnerRange, and both wearing their rings.
            boolean ring = marriage != null && wearing(player, marriage);
            ServerPlayer partner = marriage == null ? null : server.getPlayerList().getPlayer(marriage.other(player.getUUID()));
            boolean together = ring && partner != null && partner.isAlive() && player.isAlive()
                    && player.level() == partner.level()
                    && player.distanceToSqr(partner) <= Math.pow(WeddingConfig.partnerRange.get(), 2)
                    && wearing(partner, marriage);
            modifier(player, Attributes.MAX_HEALTH, HEALTH, ring ? WeddingConfig.health.get() : 0, AttributeModifier.Operation.ADD_VALUE);
            modifier(player, Attributes.MOVEMENT_SPEED, SPEED, together ? WeddingConfig.speed.get() : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // The armor bonus applies while any spawned child of one of the player's families is
            // alive in the same level within childRange.
            boolean guard = children.values().stream().anyMatch(child -> {
                FamilyCore.Family family = core.families.get(child.familyId);
                return family != null && family.member(player.getUUID()) && !child.isRemoved()
                        && child.level() == player.level()
                        && child.distanceToSqr(player) <= Math.pow(WeddingConfig.childRange.get(), 2);
            });
            modifier(player, Attributes.ARMOR, ARMOR, guard ? WeddingConfig.childArmor.get() : 0, AttributeModifier.Operation.ADD_VALUE);
            // Clamps health after the health bonus is removed, so health cannot stay above the
            // lowered maximum.
            if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
            if (together) {
                nearNow.add(marriage.id);
                // Healing needs neither spouse in combat, and the tick count must be a multiple of
                // healSeconds × 20. Since this code runs only every 20 ticks, healSeconds 5 heals
                // every 100 ticks.
                if (combat.getOrDefault(player.getUUID(), 0L) <= instant
                        && combat.getOrDefault(partner.getUUID(), 0L) <= instant
                        && server.getTickCount() % (WeddingConfig.healSeconds.get() * 20) == 0) {
                    player.heal(WeddingConfig.heal.get().floatValue());
                }
                // Hearts only when the pair has just come together, emitted once per pair
                if (!nearLast.contains(marriage.id) && marriage.a.equals(player.getUUID()) && core.prefs(player.getUUID()).affection && core.prefs(partner.getUUID()).affection) {
                    hearts(player, 3); hearts(partner, 3);
                }
            }
        }
        // Replaces last pass's set of together pairs and drops expired combat timers, so inCombat
        // and checkTravel see only live entries.
        nearLast = nearNow; combat.entrySet().removeIf(entry -> entry.getValue() < instant);
        affection.entrySet().removeIf(entry -> entry.getValue() < instant);
    }
    /**
     * Walks a copy so trips can be removed during the loop. Any failed check throws
     * IllegalArgumentException, which is caught at the end: the trip is removed and its message
     * sent to the player (say ignores a null player). The player must stay within one block of the
     * start. For teleports to a spouse, the spouse must stay within four blocks (16 squared) of
     * the destination. At the due time the spot is checked again, because blocks may have changed,
     * and success records the teleport time for the cooldown.
     */
    static void tickTrips(MinecraftServer server, WeddingData data) {
        for (Trip trip : List.copyOf(trips.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(trip.player);
            FamilyCore.Family family = data.core.families.get(trip.family);
            try {
                if (player == null || !player.isAlive() || player.isSpectator() || player.isPassenger()
                        || family == null || !family.active || !family.member(trip.player)
                        || !player.level().dimension().location().toString().equals(trip.from.dimension)
                        || player.position().distanceToSqr(new Vec3(trip.from.x, trip.from.y, trip.from.z)) > 1
                        || combat.getOrDefault(trip.player, 0L) > now()) {
                    throw new IllegalArgumentException("Телепортация отменена: движение, бой или изменение семьи");
                }
                if (trip.partner != null) {
                    ServerPlayer partner = online(server, trip.partner);
                    if (partner.level() != level(server, trip.destination) || partner.position().distanceToSqr(
                            new Vec3(trip.destination.x, trip.destination.y, trip.destination.z)) > 16) {
                        throw new IllegalArgumentException("Супруг отошёл; запросите телепортацию заново");
                    }
                }
                if (now() >= trip.due) {
                    FamilyCore.Place validated = safe(player, trip.destination);
                    if (!player.teleportTo(level(server, validated), validated.x, validated.y, validated.z, Set.of(), validated.yaw, player.getXRot())) throw new IllegalArgumentException("Телепортация отклонена сервером");
                    family.teleport(trip.player, now()); data.setDirty(); trips.remove(trip.player);
                    say(player, "Вы прибыли к семье.");
                }
            } catch (IllegalArgumentException error) { trips.remove(trip.player); say(player, error.getMessage()); }
        }
    }

    /**
     * Chooses the child's target place. FOLLOW uses the follow player when alive and not a
     * spectator. WAIT uses the stored spot. Other modes use the anchor, or the home when there is
     * no anchor. FOLLOW without a target, or a target in a missing level or unloaded chunk,
     * despawns the entity. Other modes without a target leave the entity as it is.
     */
    static void tickChildren(MinecraftServer server, WeddingData data) {
        for (FamilyCore.Family family : data.core.families.values()) {
            if (family.childId == null) continue;
            FamilyChild entity = children.get(family.id);
            ServerPlayer follower = family.follow == null ? null : server.getPlayerList().getPlayer(family.follow);
            FamilyCore.Place target = family.mode.equals("FOLLOW") ? follower == null || !follower.isAlive() || follower.isSpectator()
                    ? null : place(follower) : family.mode.equals("WAIT") ? family.stay : family.anchor != null ? family.anchor : family.home;
            if (family.mode.equals("FOLLOW") && target == null) { if (entity != null) { entity.discard(); children.remove(family.id); } continue; }
            if (target == null) continue;
            ServerLevel level = level(server, target); BlockPos blockPos = BlockPos.containing(target.x, target.y, target.z);
            if (level == null || !level.hasChunkAt(blockPos)) {
                if (entity != null) { entity.discard(); children.remove(family.id); }
                continue;
            }
            // Re-creates the entity when it is missing, removed or in the wrong level. It reuses
            // the family's childId as the entity UUID. If creation or adding fails, nothing is
            // cached and the next pass tries again.
            if (entity == null || entity.isRemoved() || entity.level() != level) {
                if (entity != null && !entity.isRemoved()) entity.discard();
                entity = WeddingsMod.CHILD.get().create(level); if (entity == null) continue;
                entity.familyId = family.id; entity.setUUID(family.childId);
                entity.moveTo(target.x, target.y, target.z, 0, 0); entity.setCustomNameVisible(true);
                if (!level.addFreshEntity(entity)) continue;
                children.put(family.id, entity);
            }
            entity.setCustomName(Component.literal(family.childName + " ♡").withStyle(ChatFormatting.LIGHT_PURPLE));
            entity.clearFire(); entity.setAirSupply(entity.getMaxAirSupply());
            double distance = entity.position().distanceToSqr(new Vec3(target.x, target.y, target.z));
            // Teleports the child when it is more than 12 blocks away (144 squared), near the
            // bottom of the world, or in lava. Otherwise FOLLOW walks toward the player when more
            // than 2 blocks away, and WAIT stops movement.
            if (distance > 144 || entity.getY() < level.getMinBuildHeight() + 2 || entity.isInLava()) entity.teleportTo(target.x, target.y, target.z);
            else if (family.mode.equals("FOLLOW") && distance > 4) entity.getNavigation().moveTo(follower, 1.0);
            else if (family.mode.equals("HOME") && server.getTickCount() % 100 == 0) {
                // HOME wanders every 100 ticks. The offsets come from (random − 0.5) × 4, which
                // lies between −2 and 2 and is truncated toward zero to −1, 0 or 1; for example,
                // 0.9 gives 1.6, which becomes 1. The point must be passable and stand on a sturdy
                // top face.
                BlockPos point = blockPos.offset((int) ((level.random.nextDouble() - 0.5) * 4), 0,
                        (int) ((level.random.nextDouble() - 0.5) * 4));
                if (level.hasChunkAt(point) && level.getBlockState(point).getCollisionShape(level, point).isEmpty()
                        && level.getBlockState(point.below()).isFaceSturdy(level, point.below(), Direction.UP)) {
                    entity.getNavigation().moveTo(point.getX() + 0.5, point.getY(), point.getZ() + 0.5, 0.7);
                }
            } else if (family.mode.equals("WAIT")) entity.getNavigation().stop();
            // Every 400 ticks, a follow player with affection enabled who is within 8 blocks (64
            // squared) sees two hearts above the child.
            if (server.getTickCount() % 400 == 0 && follower != null && data.core.prefs(follower.getUUID()).affection
                    && entity.level() == follower.level() && entity.distanceToSqr(follower) < 64) {
                level.sendParticles(ParticleTypes.HEART, entity.getX(), entity.getY() + 1.1, entity.getZ(), 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
        // Drops cache entries for families that no longer exist or no longer have a child.
        children.entrySet().removeIf(entry -> !data.core.families.containsKey(entry.getKey()) || data.core.families.get(entry.getKey()).childId == null);
    }
}
