/*
 * Server-side player hooks. On login they send the claim sync and a chat hint; every tenth tick
 * they show an actionbar line when the claim under the player changes; and denied shows a
 * throttled refusal. Two maps keyed by player UUID hold the last claim id seen and the game time
 * of the last refusal. Logout drops both, while forget drops only the claim entry so the next
 * check announces the current claim again.
 */
package ru.zentedex.claims;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class PlayerEvents {

    private PlayerEvents() {
    }

    /** Stand-in "whose claim am I standing in" id for wilderness. */
    private static final UUID WILDERNESS = new UUID(0L, 0L);

    private static final Map<UUID, UUID> lastClaim = new HashMap<>();
    private static final Map<UUID, Long> lastDenied = new HashMap<>();

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only a ServerPlayer has a connection to sync to; other entities are ignored.
        if (e.getEntity() instanceof ServerPlayer p) {
            ClaimsSync.send(p);
            greet(p);
        }
    }

    // --- welcome hint on login ---

    private static void greet(ServerPlayer p) {
        int mine = ClaimData.get(p.server).of(p.getUUID()).size();
        int max = ClaimsConfig.MAX_CLAIMS.get();
        // Side in blocks: the default radius 10 gives (10×2+1)×16 = 336.
        int side = (ClaimsConfig.RADIUS.get() * 2 + 1) * 16;

        MutableComponent msg = ClaimCommands.prefix();
        // Players with no claims get the how-to text; others get their count against the limit and
        // links to list and friends.
        if (mine == 0) {
            msg.append(Component.literal("на сервере есть приваты! Встань в центре своей базы и напиши ")
                    .withStyle(ChatFormatting.YELLOW))
                    .append(command("/privat"))
                    .append(Component.literal(" — квадрат " + side + "×" + side + " блоков станет твоим:"
                            + " чужие не смогут ломать, строить, открывать сундуки,"
                            + " а взрывы и мобы не испортят землю. Друзей пускай через ")
                            .withStyle(ChatFormatting.YELLOW))
                    .append(command("/privat add "))
                    .append(Component.literal(".").withStyle(ChatFormatting.YELLOW));
        } else {
            msg.append(Component.literal("твоих приватов: " + mine + " из " + max + ". Список: ")
                    .withStyle(ChatFormatting.GRAY))
                    .append(command("/privat list"))
                    .append(Component.literal(", друзья: ").withStyle(ChatFormatting.GRAY))
                    .append(command("/privat friends"));
        }
        p.sendSystemMessage(msg);
    }

    /** A clickable command hint: click suggests it, hover says what it does. */
    private static Component command(String cmd) {
        // The shown label is trimmed, but the click suggests the untrimmed text, so "/privat add "
        // lands in chat with the trailing space ready for a name.
        return Component.literal(cmd.trim()).withStyle(s -> s.withColor(ChatFormatting.AQUA)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        Component.literal("Нажми, чтобы вставить команду"))));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        lastClaim.remove(e.getEntity().getUUID());
        lastDenied.remove(e.getEntity().getUUID());
    }

    static void forget(ServerPlayer p) {
        lastClaim.remove(p.getUUID());
    }

    /** Actionbar line whenever the claim under a player changes (checked every 10 ticks). */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        // Runs only on every tenth tick of the player, so a crossing is reported at most nine
        // ticks late.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 0) return;

        Claim c = ClaimData.get(p.server).at(p.level(), p.blockPosition());
        UUID id = c == null ? WILDERNESS : c.id();
        UUID prev = lastClaim.put(p.getUUID(), id);
        // After forget or on first check prev is null: inside a claim the line shows, and in
        // wilderness it stays silent. Moving from a claim to wilderness or between claims differs
        // from prev and shows.
        if (id.equals(prev) || (prev == null && c == null)) return; // same place (or first tick outside)

        Component msg;
        if (c == null) {
            msg = Component.literal("Ничья земля").withStyle(ChatFormatting.GRAY);
        } else if (c.isSpawn()) {
            msg = Component.literal("Спавн — защищённая зона").withStyle(ChatFormatting.YELLOW);
        } else if (c.owner().equals(p.getUUID())) {
            msg = Component.literal("Твой приват").withStyle(ChatFormatting.GREEN);
        } else {
            msg = Component.literal("Приват игрока " + c.ownerName()).withStyle(ChatFormatting.GOLD);
        }
        p.displayClientMessage(msg, true);
    }

    /** Denial hint with throttling: one per player per second. */
    static void denied(ServerPlayer p, Claim c) {
        long now = p.level().getGameTime();
        Long last = lastDenied.get(p.getUUID());
        // Within 20 game ticks of the last shown refusal nothing appears: a refusal at tick 100
        // hides one at 115 and allows one at 120.
        if (last != null && now - last < 20) return;
        lastDenied.put(p.getUUID(), now);

        p.displayClientMessage(Component.literal(c.isSpawn()
                ? "Это спавн — здесь ничего нельзя менять." : "Здесь приват игрока " + c.ownerName()
                + " — нельзя.").withStyle(ChatFormatting.RED), true);
    }
}
