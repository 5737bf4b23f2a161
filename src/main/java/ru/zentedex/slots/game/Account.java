/*
 * Keeps each player's credit balance as a long under "credits" in their slot session tag, and
 * routes every change through add. add clamps the result at zero, saves the session, writes an
 * audit entry and pushes the new value to the client. A per-UUID cache of the last value sent lets
 * sync skip unchanged balances. The tick handler resyncs every 10 ticks, login clears the cache so
 * the first packet goes out, and logout drops the entry. Death fines and the pay, balance and
 * money commands all read and change the balance through these same methods.
 */
package ru.zentedex.slots.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.slots.SlotsConfig;
import ru.zentedex.slots.casino.Audit;
import ru.zentedex.slots.network.BalancePayload;

/**
 * The player's credit balance. It is stored in the player's slot session
 * (SlotService), every change is audited, and it is mirrored to the client
 * for display.
 */
public final class Account {
    /** Last balance sent to each player, so we only resend on change. */
    private static final Map<UUID, Long> SENT = new HashMap<>();

    private Account() {}

    /** Current credit balance. */
    public static long balance(ServerPlayer player) {
        // Returns 0 when the session has no "credits" entry, since CompoundTag.getLong defaults
        // missing keys to zero.
        return SlotService.session(player).getLong("credits");
    }

    /** Changes the balance by {@code delta} (negative = debit), never below zero. Returns the new balance. */
    public static long add(ServerPlayer player, long delta, String reason) {
        // A zero delta returns early, so nothing is saved, audited or synced.
        if (delta == 0) {
            return balance(player);
        }
        CompoundTag s = SlotService.session(player);
        // The sum is clamped at zero: with 30 credits a delta of -50 leaves 0, not -20, though the
        // audit line below still records the requested -50.
        long now = Math.max(0, s.getLong("credits") + delta);
        s.putLong("credits", now);
        // The session is written back before auditing and syncing, so both see the stored value.
        SlotService.save(player, s);
        Audit.log(player, delta > 0 ? "income" : "charge", reason + " " + delta, now);
        sync(player);
        return now;
    }

    /** Pushes the current balance to the client's HUD (only when it changed). */
    public static void sync(ServerPlayer player) {
        long now = balance(player);
        Long last = SENT.put(player.getUUID(), now);
        if (last != null && last == now) {
            return;
        }
        // The packet carries the new balance and the change since the last send. The first send
        // after login reports a change of 0, and going from 100 to 150 sends 150 with +50.
        PacketDistributor.sendToPlayer(player, new BalancePayload(now, last == null ? 0 : now - last));
    }

    public static void onTick(PlayerTickEvent.Post event) {
        // fake players have no client to sync to
        if (event.getEntity() instanceof ServerPlayer player
                && !(player instanceof FakePlayer)
                && player.tickCount % 10 == 0) {
            // Resyncing this often is cheap because sync sends nothing while the balance is
            // unchanged.
            sync(player);
        }
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clearing the cached value makes the sync below send even when the balance equals
            // what was sent in the previous session.
            SENT.remove(player.getUUID());
            sync(player);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().getUUID());
    }

    /**
     * Death fine: debits a random percentage of the balance, between the
     * configured minimum and maximum (at least one credit), and tells the
     * player where they died.
     */
    public static void onDeath(LivingDeathEvent event) {
        // Cancelled deaths, non-server players and fake players are never fined.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || player instanceof FakePlayer) {
            return;
        }
        double min = SlotsConfig.DEATH_FINE_MIN.get();
        // max is raised to at least min, so a misordered config gives a fixed percentage equal to
        // min.
        double max = Math.max(min, SlotsConfig.DEATH_FINE_MAX.get());
        // Checking max covers both bounds, because when max is zero or below, min is too.
        if (max <= 0) {
            return;
        }
        long balance = balance(player);
        if (balance <= 0) {
            return;
        }
        // A uniform percentage between min and max: min 5, max 10 and a draw of 0.5 give 7.5.
        double pct = min + player.getRandom().nextDouble() * (max - min);
        // 7.5% of 1000 rounds to 75, while 1% of 10 rounds to 0 and is raised to 1. The next line
        // caps the fine at the balance, so add never clamps it.
        long fine = Math.max(1, Math.round(balance * pct / 100.0));
        fine = Math.min(fine, balance);

        long now = add(player, -fine, "death fine " + String.format("%.1f%%", pct));

        ResourceLocation dim = player.level().dimension().location();
        // The dimension is shown through a translation key built from its namespace and path, with
        // the raw id as fallback when there is no translation.
        String dimName = "dimension.wsslots." + dim.getNamespace() + "." + dim.getPath();
        player.sendSystemMessage(Component.translatable("message.wsslots.death_fine",
                Component.translatableWithFallback(dimName, dim.toString()),
                player.getBlockX(), player.getBlockY(), player.getBlockZ(),
                fmt(fine), String.format("%.0f", pct), fmt(now)).withStyle(ChatFormatting.RED));
    }

    public static String fmt(long v) {
        // Groups digits using the default locale and turns commas into spaces, so 1234567 prints
        // as 1 234 567 where the locale groups with commas.
        return String.format("%,d", v).replace(',', ' ');
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // /pay takes one online player and an amount of at least 1; the argument type rejects
        // smaller amounts.
        d.register(Commands.literal("pay")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> pay(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        LongArgumentType.getLong(ctx, "amount"))))));

        for (String name : new String[]{"balance", "money"}) {
            d.register(Commands.literal(name).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                ctx.getSource().sendSuccess(() -> Component.translatable(
                        "message.wsslots.balance", fmt(balance(p))).withStyle(ChatFormatting.GOLD), false);
                return 1;
            }));
        }
    }

    /** Player-to-player credit transfer. */
    private static int pay(CommandSourceStack source, ServerPlayer to, long amount)
            throws CommandSyntaxException {
        ServerPlayer from = source.getPlayerOrException();
        // Paying yourself is refused by UUID before any balance check.
        if (from.getUUID().equals(to.getUUID())) {
            source.sendFailure(Component.translatable("message.wsslots.pay_self"));
            return 0;
        }
        // This check means the debit below never reaches the zero clamp, so the payer loses
        // exactly what the payee gains.
        if (balance(from) < amount) {
            source.sendFailure(Component.translatable("message.wsslots.pay_short", fmt(balance(from))));
            return 0;
        }

        String fromName = from.getGameProfile().getName();
        String toName = to.getGameProfile().getName();
        // The debit runs before the credit, and each add saves, audits and syncs its own player.
        long left = add(from, -amount, "pay to " + toName);
        add(to, amount, "pay from " + fromName);

        source.sendSuccess(() -> Component.translatable("message.wsslots.pay_sent",
                fmt(amount), toName, fmt(left)).withStyle(ChatFormatting.GREEN), false);
        to.sendSystemMessage(Component.translatable("message.wsslots.pay_got",
                fromName, fmt(amount)).withStyle(ChatFormatting.GREEN));
        return 1;
    }
}
