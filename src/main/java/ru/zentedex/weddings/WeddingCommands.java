/*
 * Builds the mod's Brigadier command tree. Everything lives under /wsweddings, and /family,
 * /marry, /yes, /no, /kiss, /hug and /divorce are added as short roots only when no root of that
 * name exists yet. Player actions are wrapped by action, which resolves the calling player and
 * turns exceptions into chat failures, so WeddingService and PairedAffection report user errors by
 * throwing IllegalArgumentException. Registration runs at lowest priority, so roots added by other
 * listeners of the event are already present when the conflict checks run.
 */
package ru.zentedex.weddings;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class WeddingCommands {
    /**
     * Lets handlers throw checked exceptions; action decides how each kind is reported.
     */
    @FunctionalInterface interface Action { void run(ServerPlayer p, CommandContext<CommandSourceStack> c) throws Exception; }
    /**
     * Returns 1 on success and 0 on failure. An IllegalArgumentException message goes to the
     * player unchanged; any other exception is logged with its stack trace and the player sees a
     * fixed generic message. getPlayerOrException sits outside the try, so a non-player source
     * fails through Brigadier's own error handling.
     */
    static Command<CommandSourceStack> action(Action act) { return c -> { ServerPlayer p = c.getSource().getPlayerOrException(); try { act.run(p,c); return 1; } catch (IllegalArgumentException e) { c.getSource().sendFailure(Component.literal(e.getMessage())); return 0; } catch (Exception e) { WeddingsMod.LOG.error("Wedding command failed", e); c.getSource().sendFailure(Component.literal("Ошибка семейной команды. Данные сохранены; сообщите администратору.")); return 0; } }; }

    /**
     * Sends a fixed usage text to the caller only (the broadcast flag is false), and it works for
     * any source, player or not.
     */
    static int help(CommandContext<CommandSourceStack> c) { c.getSource().sendSuccess(() -> Component.literal(
        "♡ VIBE MINECRAFT Weddings\n"
            + "/marry <ник> — предложение; /yes, /no — ответ\n"
            + "/kiss <ник>, /hug <ник> — парная эмоция; без ника — супруг; /yes — согласие, /no — отмена\n"
            + "/family info | ring | sethome | home | tp | divorce\n"
            + "/family child adopt <имя> | follow | stay | home | residence | name <имя> | list | select <UUID>\n"
            + "/family affection on|off — поцелуи и эффекты\n"
            + "Если короткая команда занята другим модом, используйте /wsweddings вместо /family."), false); return 1; }

    /**
     * Shared by the /wsweddings subtree and the short /marry root, so both parse the target player
     * the same way.
     */
    static LiteralArgumentBuilder<CommandSourceStack> marry() { return Commands.literal("marry").then(Commands.argument("player", EntityArgument.player())
        .executes(action((p,c) -> WeddingService.propose(p, EntityArgument.getPlayer(c,"player"))))); }

    /**
     * With no argument the command goes to WeddingService.affection toward the spouse; with a
     * player argument it starts a paired request through PairedAffection.
     */
    static LiteralArgumentBuilder<CommandSourceStack> paired(boolean kiss) {
        return Commands.literal(kiss ? "kiss" : "hug")
                .executes(action((p,c) -> WeddingService.affection(p, kiss)))
                .then(Commands.argument("player", EntityArgument.player()).executes(
                        action((p,c) -> PairedAffection.request(p, EntityArgument.getPlayer(c,"player"), kiss))));
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // register returns the built node, which is kept as root so /family can redirect into it.
        LiteralCommandNode<CommandSourceStack> root = d.register(Commands.literal("wsweddings").executes(WeddingCommands::help)
            .then(marry())
            .then(Commands.literal("help").executes(WeddingCommands::help))
            .then(Commands.literal("yes").executes(action((p,c) -> WeddingService.yes(p))))
            .then(Commands.literal("no").executes(action((p,c) -> WeddingService.no(p))))
            .then(Commands.literal("info").executes(action((p,c) -> WeddingService.info(p))))
            .then(paired(true)).then(paired(false))
            .then(Commands.literal("ring").executes(action((p,c) -> WeddingService.reissue(p))))
            .then(Commands.literal("sethome").executes(action((p,c) -> WeddingService.setHome(p))))
            .then(Commands.literal("home").executes(action((p,c) -> WeddingService.home(p))))
            .then(Commands.literal("tp").executes(action((p,c) -> WeddingService.teleport(p))))
            .then(Commands.literal("divorce").executes(action((p,c) -> WeddingService.divorce(p))))
            .then(Commands.literal("affection").then(Commands.literal("on").executes(action((p,c)->WeddingService.setAffection(p,true))))
                    .then(Commands.literal("off").executes(action((p,c)->WeddingService.setAffection(p,false)))))
            .then(Commands.literal("child")
                .executes(action((p,c) -> { if (WeddingService.data(p).core.child(p.getUUID()) == null) WeddingService.adopt(p, "Малыш"); else WeddingService.info(p); }))
                .then(Commands.literal("help").executes(WeddingCommands::help))
                .then(Commands.literal("adopt").then(Commands.argument("name", StringArgumentType.greedyString()).executes(action((p,c) -> WeddingService.adopt(p, StringArgumentType.getString(c,"name"))))))
                .then(Commands.literal("name").then(Commands.argument("name", StringArgumentType.greedyString()).executes(action((p,c) -> WeddingService.renameChild(p, StringArgumentType.getString(c,"name"))))))
                .then(Commands.literal("follow").executes(action((p,c) -> WeddingService.childMode(p,"FOLLOW"))))
                .then(Commands.literal("stay").executes(action((p,c) -> WeddingService.childMode(p,"WAIT"))))
                .then(Commands.literal("home").executes(action((p,c) -> WeddingService.childMode(p,"HOME"))))
                .then(Commands.literal("residence").executes(action((p,c) -> WeddingService.residence(p))))
                .then(Commands.literal("list").executes(action((p,c) -> WeddingService.children(p))))
                .then(Commands.literal("select").then(Commands.argument("id", StringArgumentType.word()).executes(action((p,c) -> WeddingService.selectChild(p, UUID.fromString(StringArgumentType.getString(c,"id"))))))))
            .then(Commands.literal("status").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> {
                // Needs gamemaster permission and reads the live data directly instead of going
                // through action, so it also runs from the console.
                FamilyCore f = WeddingData.get(c.getSource().getServer()).core;
                // Marriages counts active families, children counts families with a childId, and
                // requests counts distinct values in pending, so equal values stored under several
                // keys count once.
                c.getSource().sendSuccess(() -> Component.literal("Weddings 1.1.0; marriages=" + f.families.values().stream().filter(x -> x.active).count() + " children=" + f.families.values().stream().filter(x -> x.childId != null).count() + " requests=" + f.pending.values().stream().distinct().count() + " paired=" + PairedAffection.activeCount()), false); return 1;
            })));
        // Короткие команды не заменяют чужие зарегистрированные корни: конфликты пишутся в лог
        // без уничтожения существующих команд; /wsweddings ... существует всегда.
        if (d.getRoot().getChild("family") == null) d.register(Commands.literal("family").executes(WeddingCommands::help).redirect(root)); else WeddingsMod.LOG.warn("/family already registered; use /wsweddings");
        if (d.getRoot().getChild("marry") == null) d.register(marry()); else WeddingsMod.LOG.warn("/marry already registered; use /wsweddings marry");
        // Each name is checked against the dispatcher root at the moment it comes up, so a root
        // that already exists is skipped with a warning and left untouched.
        for (String n : new String[]{"yes","no","kiss","hug","divorce"}) {
            if (d.getRoot().getChild(n) != null) WeddingsMod.LOG.warn("/{} already registered; use /wsweddings {}", n, n);
            else if (n.equals("kiss") || n.equals("hug")) d.register(paired(n.equals("kiss")));
            else d.register(Commands.literal(n).executes(action((p,c)->{ switch(n){case "yes"->WeddingService.yes(p);case "no"->WeddingService.no(p);case "kiss"->WeddingService.affection(p,true);case "hug"->WeddingService.affection(p,false);case "divorce"->WeddingService.divorce(p);default->{}} })));
        }
        WeddingsMod.LOG.info("Wedding commands registered without replacing existing roots");
    }
}
