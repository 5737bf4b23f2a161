/*
 * Lets one fixed player, matched by UUID, start and stop a timed haunting of another player with
 * /herobrine hunt and /herobrine stop. The hunt command stores an entry in the shared hunts map
 * and fires the first cue at once. The server tick handler then walks that map, firing a cue
 * whenever an entry's next tick is reached and dropping entries that expire, whose player went
 * offline, or that HorrorServer.canHunt rejects. Logout and server stop clear this state.
 */
package ru.zentedex.herobrine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class OwnerHunt {
    public static final UUID OWNER = UUID.fromString("7c1e2a90-3b4d-4f5e-8a6b-1c2d3e4f5a6b");
    /**
     * Ticks are overworld game time: end is when the hunt expires, next is when the following cue
     * fires, and phase counts the cues sent so cue can rotate through kinds.
     */
    record Hunt(long end, long next, int phase) {}
    static final Map<UUID, Hunt> hunts = new HashMap<>();
    /**
     * Long.MIN_VALUE means no order yet; the cooldown check tests for it because now -
     * Long.MIN_VALUE would overflow into a negative number and refuse the first order.
     */
    static long lastOrder = Long.MIN_VALUE;

    public static boolean permitted(CommandSourceStack stack) {
        return stack.getEntity() instanceof ServerPlayer player && player.getUUID().equals(OWNER);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("herobrine").then(Commands.literal("hunt").requires(OwnerHunt::permitted).then(Commands.argument("player", EntityArgument.player()).executes(context -> {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = EntityArgument.getPlayer(context, "player");
            long now = source.getServer().overworld().getGameTime();
            // 600 ticks is the 30 seconds in the message; with a last order at tick 1000, a new
            // one at 1500 is refused (500 < 600) and one at 1600 is accepted.
            if (lastOrder != Long.MIN_VALUE && now - lastOrder < 600) { source.sendFailure(Component.literal("Подожди 30 секунд между запусками.")); return 0; }
            if (!HorrorServer.canHunt(player)) { source.sendFailure(Component.literal("Игрок недоступен либо события Херобрина у него выключены.")); return 0; }
            // At most four targets at once, but a player who is already hunted can be ordered
            // again while the map is full, because put only overwrites that player's entry.
            if (hunts.size() >= 4 && !hunts.containsKey(player.getUUID())) { source.sendFailure(Component.literal("Уже запущены четыре преследования.")); return 0; }
            // The hunt lasts 1800 ticks (90 s) and the first tick-driven cue comes 100 ticks
            // later; phase 0 matches the immediate cue(player, 0) below.
            lastOrder = now;hunts.put(player.getUUID(), new Hunt(now + 1800, now + 100, 0));
            cue(player, 0);source.sendSuccess(() -> Component.literal("Херобрин преследует " + player.getGameProfile().getName() + " 90 секунд. Атака произойдёт при безопасных условиях; /herobrine stop <ник> — остановить."), false);return 1;
        }))));
        event.getDispatcher().register(Commands.literal("herobrine").then(Commands.literal("stop").requires(OwnerHunt::permitted).then(Commands.argument("player", EntityArgument.player()).executes(context -> {
            ServerPlayer player = EntityArgument.getPlayer(context, "player");hunts.remove(player.getUUID());HorrorServer.clear(player);
            context.getSource().sendSuccess(() -> Component.literal("Преследование остановлено: " + player.getGameProfile().getName()), false);return 1;
        }))));
    }

    /**
     * Every third step (0, 3, 6, ...) first tries kind 10 and returns if it succeeds; otherwise
     * the kind rotates by step, so step 4 tries kinds[4] = 8, and STEPS is the fallback when that
     * kind fails.
     */
    static void cue(ServerPlayer player, int step) {
        if (step % 3 == 0 && HorrorServer.manifest(player, 10)) return;
        int[] kinds = {11, Manifestation.STEPS, Manifestation.WHISPER, 7, 8, 9};
        if (!HorrorServer.manifest(player, kinds[step % kinds.length])) HorrorServer.manifest(player, Manifestation.STEPS);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        long now = event.getServer().overworld().getGameTime();Iterator<Map.Entry<UUID, Hunt>> iterator = hunts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Hunt> entry = iterator.next();Hunt hunt = entry.getValue();ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // Removing through the iterator keeps the loop valid while entries are dropped.
            if (player == null || now >= hunt.end() || !HorrorServer.canHunt(player)) { iterator.remove(); continue; }
            // Cues come at start+100, +400, +700, +1000, +1300 and +1600; the next would fall at
            // +1900, past end, so each hunt gets six tick-driven cues with phases 1 to 6.
            if (now >= hunt.next()) { cue(player, hunt.phase() + 1);entry.setValue(new Hunt(hunt.end(), now + 300, hunt.phase() + 1)); }
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { hunts.remove(event.getEntity().getUUID()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { hunts.clear();lastOrder = Long.MIN_VALUE; }

    private OwnerHunt() {
    }
}
