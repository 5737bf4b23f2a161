/*
 * Replays on the client the results announced for a machine position. onShow records the
 * announcement, attaches it to the machine when the local player is close, and queues its sounds
 * as timed cues. Callers read the active show through at, which expires it lazily after SHOW_MS,
 * and the feed through feed, which holds at most 30 entries with the newest first. tick plays due
 * cues at the machine position. When the client has no level, tick wipes all state, including the
 * prize item cache. All of this lives in static collections with no synchronisation.
 */
package ru.zentedex.slots.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.casino.Prizes;

/**
 * Read-only зрители: по анонсу разыгрывают чужую анимацию на автомате.
 * Звуки играют от позиции автомата, целиком на клиенте.
 */
public final class Spectators {

    /**
     * Pairs an announcement tag with the client time it arrived; age counts from that arrival, not
     * from any server time.
     */
    public record Show(CompoundTag tag, long start) {
        public long age() {
            return Util.getMillis() - start;
        }

        public String kind() {
            return tag.getString("kind");
        }
    }

    /** Сколько зрелище живёт на автомате, мс. */
    public static final long SHOW_MS = 11000;
    /**
     * Roll durations per kind. scheduleSounds repeats these numbers as literals, so the two must
     * be kept in step.
     */
    public static final long CASE_ROLL_MS = 5500;
    public static final long UPGRADE_ROLL_MS = 3200;
    public static final long BOARD_STEP_MS = 1400;
    public static final long SLOT_ROLL_MS = 2200;

    /**
     * Holds at most one show per machine; a new announcement for the same position replaces the
     * old one.
     */
    private static final Map<BlockPos, Show> SHOWS = new HashMap<>();
    private static final Deque<Show> FEED = new ArrayDeque<>();          // лента, свежее сверху
    private static final List<Cue> CUES = new ArrayList<>();
    private record Cue(long at, BlockPos pos, SoundEvent sound, float pitch, float vol) {}

    public static void onShow(BlockPos pos, CompoundTag tag) {
        Show show = new Show(tag, Util.getMillis());
        var mc = Minecraft.getInstance();
        // Own results are recognised by comparing the tag's player name with the local profile
        // name.
        boolean self = mc.player != null && mc.player.getGameProfile().getName().equals(tag.getString("player"));
        // Анимация на автомате — только если он рядом с игроком.
        boolean near = mc.player != null && mc.player.distanceToSqr(Vec3.atCenterOf(pos)) <= 48 * 48;
        // The block must still be a casino block when the announcement arrives; otherwise only the
        // feed can change.
        if (near && mc.level != null && mc.level.getBlockState(pos).is(WsSlots.CASINO.get())) {
            SHOWS.put(pos.immutable(), show);
            scheduleSounds(pos, show);
        }
        if (!self || notable(tag)) {                       // свои розыгрыши — только заметные
            FEED.addFirst(show);
            while (FEED.size() > 30) FEED.removeLast();
        }
    }

    /** Заметное событие: кейс ×2+, выигранный апгрейд, любой другой розыгрыш,
     *  вернувший ≥5× ставки. */
    static boolean notable(CompoundTag t) {
        // Example for the default branch: bet 100 with win 500 is notable, win 499 is not, and bet
        // 0 never is. Upgrade tags read win as a boolean, while the other kinds read it as a
        // number.
        return switch (t.getString("kind")) {
            case "case" -> t.getDouble("ratio") >= 2;
            case "upgrade" -> t.getBoolean("win");
            default -> t.getLong("bet") > 0 && t.getLong("win") >= 5L * t.getLong("bet");
        };
    }

    /** Активное зрелище на автомате либо null. */
    public static Show at(BlockPos pos) {
        Show show = SHOWS.get(pos);
        if (show == null) return null;
        // Expired shows are removed only when read, so an unread show stays in the map until the
        // level is gone.
        if (show.age() > SHOW_MS) {
            SHOWS.remove(pos);
            return null;
        }
        return show;
    }

    public static Iterable<Show> feed() {
        return FEED;
    }

    /** Предмет приза по id и количеству из тега, с кэшем по (id, count).
     *  Кэш чистится, когда мира нет. */
    private static final Map<String, ItemStack> STACKS = new HashMap<>();

    public static ItemStack stack(CompoundTag tag) {
        // A missing or zero count is treated as 1 in both the key and the parse, so n=0 and n=1
        // share a cache entry.
        String key = tag.getString("id") + "#" + Math.max(1, tag.getInt("n"));
        ItemStack cached = STACKS.get(key);
        if (cached != null) return cached;
        var mc = Minecraft.getInstance();
        // Skipping the cache here means a real parse happens later, once a level with registries
        // is available.
        if (mc.level == null) return ItemStack.EMPTY;       // не кэшируем: ещё не в мире
        ItemStack parsed = Prizes.parse(tag.getString("id"), Math.max(1, tag.getInt("n")),
                mc.level.registryAccess());
        STACKS.put(key, parsed);
        return parsed;
    }

    private static void scheduleSounds(BlockPos pos, Show show) {
        long t = show.start();
        switch (show.kind()) {
            case "case" -> {
                long ms = 5500;
                for (int i = 0; i < 26; i++) {
                    // Spaces 26 ticks with an ease-out curve: i=0 at 0 ms, i=13 at about 1134 ms,
                    // i=25 at about 3643 ms. The gaps grow as the roll slows, and the result sound
                    // follows at 5500 ms.
                    long at = t + (long)(ms * (1 - Math.cbrt(1 - i / 26.0)));
                    CUES.add(new Cue(at, pos, WsSlots.SOUND_TICK.get(), 1.6f, 0.35f));
                }
                // A ratio of 2 or more gets thunder, the same threshold that makes a case notable.
                boolean big = show.tag().getDouble("ratio") >= 2;
                CUES.add(new Cue(t + 5500, pos, big ? WsSlots.SOUND_THUNDER.get() : WsSlots.SOUND_SPARK.get(), 1f, 0.6f));
            }
            case "upgrade" -> CUES.add(new Cue(t + 3200, pos,
                    show.tag().getBoolean("win") ? WsSlots.SOUND_SPARK.get() : WsSlots.SOUND_ABYSS.get(), 1f, 0.7f));
            case "board" -> {
                // Plays one stop sound per square in the tag, 1400 ms apart, starting at arrival.
                int n = show.tag().getIntArray("squares").length;
                for (int i = 0; i < n; i++) CUES.add(new Cue(t + i * 1400L, pos, WsSlots.SOUND_STOP.get(), 1.2f, 0.5f));
            }
            default -> CUES.add(new Cue(t + 2200, pos, WsSlots.SOUND_STOP.get(), 1f, 0.5f)); // тайминг SLOT_ROLL_MS
        }
    }

    /** Проигрывает наступившие звуки зрителей; без мира всё сбрасывает. */
    public static void tick() {
        var mc = Minecraft.getInstance();
        // Without a level, pending cues, shows and cached stacks are discarded; the stacks were
        // parsed against that level's registries.
        if (mc.level == null) {
            CUES.clear();
            SHOWS.clear();
            STACKS.clear();
            return;
        }
        long now = Util.getMillis();
        var it = CUES.iterator();
        while (it.hasNext()) {
            Cue c = it.next();
            // Cues are not sorted, so the whole list is scanned on every tick.
            if (c.at() > now) continue;
            it.remove();
            if (now - c.at() < 500)                                   // опоздавший звук — молча
                mc.level.playLocalSound(c.pos(), c.sound(), SoundSource.BLOCKS, c.vol(), c.pitch(), false);
        }
    }

    private Spectators() {
    }
}
