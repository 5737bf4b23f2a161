/*
 * Registers the /privat command tree and carries out each subcommand: create a square claim around
 * the caller, delete the claim they stand in, describe it, list their own claims, and manage a
 * friends list that applies to all of the owner's claims. Each executor gets the calling player,
 * loads ClaimData from the server, checks its rules and replies through ok, fail or info. It
 * changes the data only when every check passes. After a change that succeeded it calls
 * ClaimsSync.sendAll, and for create and delete also PlayerEvents.forget.
 */
package ru.zentedex.claims;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Команды /privat: создание, удаление, справка и друзья.
 */
public final class ClaimCommands {

    private ClaimCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Plain /privat creates a claim, and admin delete is only offered to sources with
        // gamemaster permission. The add and remove arguments are game profiles, which can resolve
        // to several players at once, so their handlers loop over a collection.
        event.getDispatcher().register(
                Commands.literal("privat")
                        .executes(ctx -> create(player(ctx)))
                        .then(Commands.literal("delete").executes(ctx -> delete(player(ctx), false)))
                        .then(Commands.literal("info").executes(ctx -> info(player(ctx))))
                        .then(Commands.literal("list").executes(ctx -> list(player(ctx))))
                        .then(Commands.literal("friends").executes(ctx -> friends(player(ctx))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .executes(ctx -> addFriend(player(ctx),
                                                GameProfileArgument.getGameProfiles(ctx, "player")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .executes(ctx -> removeFriend(player(ctx),
                                                GameProfileArgument.getGameProfiles(ctx, "player")))))
                        .then(Commands.literal("admin")
                                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.literal("delete").executes(ctx -> delete(player(ctx), true)))));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // getPlayerOrException throws when the source is not a player, such as the console, so
        // every subcommand fails there before any claim logic runs.
        return ctx.getSource().getPlayerOrException();
    }

    // ---------------------------------------------------------------- оформление

    /** Префикс всех сообщений мода. */
    static MutableComponent prefix() {
        return Component.literal("[Приват] ")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    /** Успех — зелёное. */
    private static int ok(ServerPlayer p, String text) {
        // The returned 1 becomes the command's result, so callers such as command blocks see
        // success.
        p.sendSystemMessage(prefix().append(Component.literal(text).withStyle(ChatFormatting.GREEN)));
        return 1;
    }

    /** Отказ с объяснением — красное. */
    private static int fail(ServerPlayer p, String text) {
        p.sendSystemMessage(prefix().append(Component.literal(text).withStyle(ChatFormatting.RED)));
        // Returns 0 so the command counts as failed while the player still gets the explanation.
        return 0;
    }

    /** Нейтральная справка. */
    private static int info(ServerPlayer p, String text) {
        p.sendSystemMessage(prefix().append(Component.literal(text).withStyle(ChatFormatting.GRAY)));
        return 1;
    }

    // ------------------------------------------------------------------ создание

    private static int create(ServerPlayer p) {
        ClaimData data = ClaimData.get(p.server);
        // Both config values are read on every call, so a changed limit or radius applies to the
        // next claim without a restart.
        int max = ClaimsConfig.MAX_CLAIMS.get();
        int r = ClaimsConfig.RADIUS.get();

        List<Claim> mine = data.of(p.getUUID());
        // With max 3 and three claims already owned, the size 3 is not below the limit and the
        // request is refused before any geometry is computed.
        if (mine.size() >= max) {
            return fail(p, "у тебя уже " + mine.size() + " из " + max + " приватов. "
                    + "Удали ненужный: встань в него и напиши /privat delete");
        }

        ResourceLocation dim = p.level().dimension().location();
        ChunkPos centre = p.chunkPosition();
        // The square is built in chunk coordinates around the player's chunk. For example, centre
        // (10, -4) with r = 2 gives x 8..12 and z -6..-2.
        int minX = centre.x - r, maxX = centre.x + r;
        int minZ = centre.z - r, maxZ = centre.z + r;

        // Новый квадрат не должен задевать ни один существующий клейм.
        for (Claim c : data.all()) {
            // The first overlapping claim decides the reply. The spawn check comes before the
            // owner check, so touching spawn always gets the spawn message, even when a claim of
            // the player's own also overlaps.
            if (!c.overlaps(dim, minX, minZ, maxX, maxZ)) continue;
            if (c.isSpawn()) {
                return fail(p, "слишком близко к спавну (" + c.describe()
                        + "). Отойди, чтобы квадрат " + side(r) + "×" + side(r)
                        + " блоков его не задевал.");
            }
            return c.owner().equals(p.getUUID())
                    ? fail(p, "тут пересекается с твоим же приватом (" + c.describe()
                            + "). Отойди подальше от него.")
                    : fail(p, "рядом приват игрока " + c.ownerName() + ". "
                            + "Нужно отойти, чтобы квадрат " + side(r) + "×" + side(r)
                            + " блоков не задевал чужую землю.");
        }

        // The stored bounds come from Claim.square with the same centre and radius, so they match
        // the rectangle just checked for overlaps.
        Claim claim = Claim.square(UUID.randomUUID(), p.getUUID(), p.getGameProfile().getName(),
                dim, centre.x, centre.z, r);
        data.add(claim);
        ClaimsSync.sendAll(p.server);
        PlayerEvents.forget(p);
        // The claim number reported is the count read before the add, plus one.
        return ok(p, "готово! Приват " + side(r) + "×" + side(r) + " блоков на всю высоту: "
                + claim.describe() + ". Это " + (mine.size() + 1) + " из " + max
                + ". Друзей добавляй: /privat add <ник>");
    }

    /** Сторона квадратного клейма в блоках. */
    private static int side(int radius) {
        // Counts 2r + 1 chunks of 16 blocks: r = 2 gives 5 × 16 = 80, r = 1 gives 48.
        return (radius * 2 + 1) * 16;
    }

    // --------------------------------------------------------------------- удаление

    private static int delete(ServerPlayer p, boolean admin) {
        ClaimData data = ClaimData.get(p.server);
        // The lookup uses the player's current level and block position, so the player must stand
        // inside the claim they want to act on.
        Claim claim = data.at(p.level(), p.blockPosition());

        if (claim == null) {
            return fail(p, "ты не в привате. Встань внутрь того, который хочешь удалить.");
        }
        // This check comes before the admin flag is looked at, so admin delete cannot remove the
        // spawn zone either.
        if (claim.isSpawn()) {
            return fail(p, "это спавн, его не удалить командой. "
                    + "Размер задаётся в zentedex_claims-server.toml (spawnChunks, 0 — выключить).");
        }
        // With admin true the ownership check is skipped, letting a gamemaster delete any player's
        // claim.
        if (!admin && !claim.owner().equals(p.getUUID())) {
            return fail(p, "это приват игрока " + claim.ownerName() + ", удалить его может только владелец.");
        }

        data.remove(claim);
        ClaimsSync.sendAll(p.server);
        PlayerEvents.forget(p);
        return ok(p, "приват " + claim.ownerName() + " (" + claim.describe() + ") удалён.");
    }

    // -------------------------------------------------------------------- справка

    private static int info(ServerPlayer p) {
        ClaimData data = ClaimData.get(p.server);
        Claim claim = data.at(p.level(), p.blockPosition());
        if (claim == null) {
            return info(p, "здесь ничья земля. Напиши /privat, чтобы заприватить квадрат вокруг себя.");
        }
        if (claim.isSpawn()) {
            return info(p, "это спавн сервера: " + claim.describe() + ". Ломать и строить здесь нельзя никому.");
        }
        // Friends are looked up by owner, not by claim, and only their stored names are shown.
        var friends = data.friendsOf(claim.owner()).values();
        return info(p, "приват игрока " + claim.ownerName() + ": " + claim.describe()
                + ". Друзья: " + (friends.isEmpty() ? "нет" : String.join(", ", friends)));
    }

    private static int list(ServerPlayer p) {
        ClaimData data = ClaimData.get(p.server);
        List<Claim> mine = data.of(p.getUUID());
        if (mine.isEmpty()) {
            return info(p, "у тебя нет приватов. Встань в центре базы и напиши /privat");
        }
        // A header line is sent first, then one numbered line per claim with the dimension path
        // and block bounds.
        info(p, "твои приваты (" + mine.size() + " из " + ClaimsConfig.MAX_CLAIMS.get() + "):");
        int i = 1;
        for (Claim c : mine) {
            info(p, (i++) + ") " + c.dimension().getPath() + ": " + c.describe());
        }
        // The command result is the number of claims listed.
        return mine.size();
    }

    // ------------------------------------------------------------------ друзья

    private static int friends(ServerPlayer p) {
        var names = ClaimData.get(p.server).friendsOf(p.getUUID()).values();
        return info(p, names.isEmpty()
                ? "друзей пока нет. Добавь: /privat add <ник>"
                : "друзья (могут строить во всех твоих приватах): " + String.join(", ", names));
    }

    private static int addFriend(ServerPlayer p, Collection<GameProfile> profiles) {
        ClaimData data = ClaimData.get(p.server);
        int n = 0;
        for (GameProfile g : profiles) {
            // A player naming themselves gets a refusal, but the loop keeps going for the other
            // resolved profiles.
            if (g.getId().equals(p.getUUID())) {
                fail(p, "себя добавлять не нужно :)");
                continue;
            }
            // A false result from addFriend is reported to the player as already being a friend,
            // and it is not counted.
            if (data.addFriend(p.getUUID(), g.getId(), g.getName())) {
                ok(p, g.getName() + " теперь может строить во всех твоих приватах.");
                n++;
            } else {
                info(p, g.getName() + " уже в друзьях.");
            }
        }
        // The sync call is made only when at least one friend was actually added. The result is
        // that count, so 0 marks the command as failed.
        if (n > 0) ClaimsSync.sendAll(p.server);
        return n;
    }

    private static int removeFriend(ServerPlayer p, Collection<GameProfile> profiles) {
        ClaimData data = ClaimData.get(p.server);
        int n = 0;
        for (GameProfile g : profiles) {
            // Removal is keyed by UUID alone. A false result is reported as the player not having
            // been a friend and leaves n unchanged.
            if (data.removeFriend(p.getUUID(), g.getId())) {
                ok(p, g.getName() + " больше не в друзьях.");
                n++;
            } else {
                info(p, g.getName() + " не был в друзьях.");
            }
        }
        if (n > 0) ClaimsSync.sendAll(p.server);
        return n;
    }
}
