/*
 * Keeps every family, per-player preferences and the open two-player requests, and moves each
 * request through its stages. A command layer calls open to start a request, yes to confirm it,
 * and cancel or expire to drop it; yes builds or changes a Family and reports WAIT, STEP or
 * COMPLETE. Families and preferences are public maps meant for saving, while pending is transient
 * and is rebuilt empty by initializeAfterLoad. Each check fails by throwing
 * IllegalArgumentException with a message meant for the player.
 */
package ru.zentedex.weddings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Platform-neutral marriage and family state machines. */
public final class FamilyCore {
    /**
     * PROPOSAL becomes CEREMONY inside yes; KISS and HUG complete without a family; the other
     * kinds act on the family named by Request.family.
     */
    public enum Kind { PROPOSAL, CEREMONY, HOME, TELEPORT, CHILD, RESIDENCE, CHILD_NAME, DIVORCE, KISS, HUG }
    public enum Status { WAIT, STEP, COMPLETE }

    /**
     * Vow rounds: question starts at 0, so rounds 0, 1 and 2 each need a yes from both partners,
     * and the third completed round creates the family.
     */
    public static final int VOWS = 3;
    /**
     * Insertion-ordered, so fallback lookups such as child return the earliest matching family. A
     * divorced family stays here with active set to false.
     */
    public Map<UUID, Family> families = new LinkedHashMap<>();
    public Map<UUID, Preferences> preferences = new HashMap<>();
    /**
     * Each open request is stored twice, under from and under to, so open can refuse anyone who
     * already has one.
     */
    public transient Map<UUID, Request> pending = new HashMap<>();

    /**
     * Opening a proposal and completing a ceremony both refuse players already in an active
     * family, so the first match is the current marriage.
     */
    public Family active(UUID player) {
        return families.values().stream().filter(f -> f.active && f.member(player)).findFirst().orElse(null);
    }

    /**
     * Creates and stores defaults on the first read, so even a lookup adds an entry.
     */
    public Preferences prefs(UUID player) {
        return preferences.computeIfAbsent(player, id -> new Preferences());
    }

    /**
     * Order: the selected child if the player belongs to its family, then the active family's
     * child, then the first family, divorced ones included, that has a child.
     */
    public Family child(UUID player) {
        UUID selected = prefs(player).selectedChild;
        if (selected != null) {
            for (Family family : families.values()) {
                if (selected.equals(family.childId) && family.member(player)) return family;
            }
        }
        Family current = active(player);
        if (current != null && current.childId != null) return current;
        return families.values().stream().filter(f -> f.member(player) && f.childId != null).findFirst().orElse(null);
    }

    public Request open(Kind kind, UUID from, UUID to, String nameA, String nameB,
                        long now, long ttl, UUID family) {
        // DIVORCE alone may name the same player twice; both keys are then the same, and that
        // player confirms alone.
        if (from.equals(to) && kind != Kind.DIVORCE) {
            throw new IllegalArgumentException("Выберите другого игрока");
        }
        // Stale requests are cleared first so they don't block the pending check below.
        expire(now);
        if (pending.containsKey(from) || pending.containsKey(to)) {
            throw new IllegalArgumentException("Сначала завершите текущий запрос: /family no");
        }
        if (kind == Kind.PROPOSAL && (active(from) != null || active(to) != null)) {
            throw new IllegalArgumentException("Один из игроков уже состоит в браке");
        }
        Request request = new Request(kind, from, to, nameA, nameB, now + ttl, family);
        pending.put(from, request);
        pending.put(to, request);
        return request;
    }

    public Answer yes(UUID player, long now) {
        Request request = pending.get(player);
        if (request == null) throw new IllegalArgumentException("Нет запроса для подтверждения");
        // A late answer drops the request for both players before failing.
        if (now >= request.expires) {
            cancel(player);
            throw new IllegalArgumentException("Время ответа истекло");
        }
        // In a ceremony either partner answers; every other kind accepts only the target.
        if (request.kind != Kind.CEREMONY && !request.to.equals(player)) {
            throw new IllegalArgumentException("Ожидается ответ второго игрока");
        }
        if (request.kind == Kind.PROPOSAL) {
            request.kind = Kind.CEREMONY;
            return new Answer(Status.STEP, request, null);
        }
        if (request.kind == Kind.CEREMONY) {
            // A repeated yes in the same round fails instead of counting twice.
            if (!request.answered.add(player)) {
                throw new IllegalArgumentException("Ваш ответ принят; ждём второго игрока");
            }
            if (request.answered.size() < 2) return new Answer(Status.WAIT, request, null);
            // With both answers in, the round resets and question advances: 0→1 and 1→2 return
            // STEP, 2→3 reaches VOWS.
            request.answered.clear();
            request.question++;
            if (request.question < VOWS) return new Answer(Status.STEP, request, null);
            // Checked again because the partners may have married elsewhere during the vows.
            if (active(request.from) != null || active(request.to) != null) {
                cancel(player);
                throw new IllegalArgumentException("Семейное положение изменилось; церемония отменена");
            }
            Family family = new Family();
            family.id = UUID.randomUUID();
            family.a = request.from;
            family.b = request.to;
            family.nameA = request.nameA;
            family.nameB = request.nameB;
            family.marriedAt = now;
            family.ringA = UUID.randomUUID();
            family.ringB = UUID.randomUUID();
            families.put(family.id, family);
            cancel(player);
            return new Answer(Status.COMPLETE, request, family);
        }
        if (request.kind == Kind.KISS || request.kind == Kind.HUG) {
            cancel(player);
            return new Answer(Status.COMPLETE, request, null);
        }
        // All remaining kinds need the family to exist and both players to belong to it.
        Family family = families.get(request.family);
        if (family == null || !family.member(player) || !family.member(request.from)) {
            cancel(player);
            throw new IllegalArgumentException("Семья больше недоступна");
        }
        // Renaming the child and setting a residence stay allowed after a divorce.
        if (request.kind != Kind.RESIDENCE
                && request.kind != Kind.CHILD_NAME
                && !family.active) {
            cancel(player);
            throw new IllegalArgumentException("Брак уже расторгнут");
        }
        if (request.kind == Kind.DIVORCE) family.active = false;
        if (request.kind == Kind.HOME) family.home = request.place;
        if (request.kind == Kind.RESIDENCE) {
            family.anchor = request.place;
            family.mode = "HOME";
        }
        if (request.kind == Kind.CHILD_NAME) family.childName = request.text;
        // A family has at most one child; the first one follows the requester unless a home is
        // set, in which case it is anchored there.
        if (request.kind == Kind.CHILD) {
            if (family.childId != null) {
                cancel(player);
                throw new IllegalArgumentException("В семье уже есть ребёнок");
            }
            family.childId = UUID.randomUUID();
            family.childName = request.text;
            family.follow = request.from;
            family.mode = family.home == null ? "FOLLOW" : "HOME";
            family.anchor = family.home;
        }
        cancel(player);
        return new Answer(Status.COMPLETE, request, family);
    }

    /**
     * Returns the removed request, or null if the player had none; removing both keys clears it
     * for both players.
     */
    public Request cancel(UUID player) {
        Request request = pending.get(player);
        if (request != null) {
            pending.remove(request.from);
            pending.remove(request.to);
        }
        return request;
    }

    public List<Request> expire(long now) {
        // distinct is needed because each request sits under two keys; collecting first avoids
        // changing the map while streaming it.
        List<Request> expired = pending.values().stream().distinct().filter(r -> now >= r.expires).toList();
        for (Request request : expired) cancel(request.from);
        return expired;
    }

    /**
     * Rebuilds the transient pending map and replaces missing collections, so open requests never
     * survive a reload.
     */
    public void initializeAfterLoad() {
        pending = new HashMap<>();
        if (families == null) families = new LinkedHashMap<>();
        if (preferences == null) preferences = new HashMap<>();
    }

    public record Answer(Status status, Request request, Family family) {}

    /**
     * The paired fields ending in A and B belong to partner a and partner b; ring and teleport
     * store a ring UUID and timestamps for each side.
     */
    public static final class Family {
        public UUID id;
        public UUID a;
        public UUID b;
        public UUID ringA;
        public UUID ringB;
        public UUID childId;
        public UUID follow;
        public String nameA;
        public String nameB;
        public String childName = "Малыш";
        public String mode = "FOLLOW";
        public boolean active = true;
        public long marriedAt;
        public long reissueA;
        public long reissueB;
        public long teleportA;
        public long teleportB;
        public Place home;
        public Place anchor;
        public Place stay;

        /**
         * The getters below treat any UUID other than a as partner b, so they should only be
         * called with a member.
         */
        public boolean member(UUID player) { return a.equals(player) || b.equals(player); }
        public UUID other(UUID player) {
            if (!member(player)) throw new IllegalArgumentException("Не ваша семья");
            return a.equals(player) ? b : a;
        }
        public UUID ring(UUID player) { return a.equals(player) ? ringA : ringB; }
        public String name(UUID player) { return a.equals(player) ? nameA : nameB; }
        public long reissue(UUID player) { return a.equals(player) ? reissueA : reissueB; }
        public long teleport(UUID player) { return a.equals(player) ? teleportA : teleportB; }
        public void ring(UUID player, UUID ring, long time) {
            if (a.equals(player)) { ringA = ring; reissueA = time; }
            else { ringB = ring; reissueB = time; }
        }
        public void teleport(UUID player, long time) {
            if (a.equals(player)) teleportA = time; else teleportB = time;
        }
    }

    /**
     * selectedChild is compared with Family.childId in child to choose which family's child a
     * player acts on.
     */
    public static final class Preferences {
        public boolean affection = true;
        public UUID selectedChild;
        public long lastAdoption;
    }

    /**
     * dimension is kept as a string so the class does not depend on game types.
     */
    public static final class Place {
        public String dimension;
        public double x, y, z;
        public float yaw;
        public Place() {}
        public Place(String dimension, double x, double y, double z, float yaw) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.yaw = yaw;
        }
    }

    /**
     * kind changes from PROPOSAL to CEREMONY during confirmation. open leaves text and place
     * empty; yes copies them into the family for CHILD, CHILD_NAME, HOME and RESIDENCE.
     */
    public static final class Request {
        public Kind kind;
        public final UUID from;
        public final UUID to;
        public final String nameA;
        public final String nameB;
        public long expires;
        public final UUID family;
        public String text;
        public Place place;
        public int question;
        public final Set<UUID> answered = new HashSet<>();

        Request(Kind kind, UUID from, UUID to, String nameA, String nameB, long expires, UUID family) {
            this.kind = kind; this.from = from; this.to = to; this.nameA = nameA; this.nameB = nameB;
            this.expires = expires; this.family = family;
        }
    }
}
