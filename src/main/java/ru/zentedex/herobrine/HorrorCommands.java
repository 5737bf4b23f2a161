/*
 * Registers the /herobrine command tree: personal on and off, status, operator-only pause, resume
 * and adminstatus, and operator test subcommands that fire a chosen event at a named player.
 * Toggle, pause and resume persist their flag in HorrorData, then call HorrorServer.clear followed
 * by HorrorServer.schedule for the affected players so the new schedule follows the new flag. Each
 * command returns 1 on success and 0 on refusal or failure.
 */
package ru.zentedex.herobrine;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class HorrorCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        var root = Commands.literal("herobrine");
        // One lambda serves both on and off; each loop pass captures its own enabled value.
        for (boolean enabled : new boolean[]{true, false})
                root.then(Commands.literal(enabled ? "on" : "off").executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // In mandatory mode only switching off is refused; switching on still
                        // works.
                        if (!enabled && HorrorConfig.mandatory.get()) {
                                context.getSource().sendFailure(Component.literal("Херобрин — обязательная часть сервера. Личное отключение недоступно."));
                                return 0;
                        }
                        HorrorData.get(player.getServer()).enabled(player.getUUID(), enabled);
                        HorrorServer.clear(player);
                        HorrorServer.schedule(player);
                        context.getSource().sendSuccess(() -> Component.literal(enabled ? "Атмосфера Херобрина включена. События появятся по расписанию." : "События Херобрина для вас отключены."), false);
                        return 1;
        }));
        root.then(Commands.literal("status").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                HorrorData data = HorrorData.get(player.getServer());
                // The server reads as active only when the config is enabled and the saved data is
                // not paused.
                context.getSource().sendSuccess(() -> Component.literal("Херобрин: лично " + (data.enabled(player.getUUID()) ? "включён" : "выключен")
                        + "; сервер " + ((HorrorConfig.enabled.get() && !data.paused) ? "активен" : "приостановлен")
                        + ". Обязательный режим: " + HorrorConfig.mandatory.get() + "."), false);
                return 1;
        }));
        for (boolean pause : new boolean[]{true, false})
                root.then(Commands.literal(pause ? "pause" : "resume").requires(stack -> stack.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                        HorrorData data = HorrorData.get(context.getSource().getServer());
                        // setDirty marks the saved data for writing so the pause survives a
                        // restart.
                        data.paused = pause;
                        data.setDirty();
                        // Every online player is cleared and rescheduled so the pause or resume
                        // takes effect immediately.
                        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                                HorrorServer.clear(player);
                                HorrorServer.schedule(player);
                        }
                        context.getSource().sendSuccess(() -> Component.literal(pause ? "Херобрин приостановлен для всех." : "Расписание Херобрина возобновлено."), true);
                        return 1;
        }));
        var test = Commands.argument("player", EntityArgument.player());
        // A name's array index is the kind passed to HorrorServer.manifest, so reordering changes
        // which event each name sends.
        String[] names = {"clear", "silhouette", "steps", "whisper", "distant", "stalk", "rush", "knocks", "breath", "heartbeat", "attack", "presence"};
        for (int index = 0; index < names.length; index++) {
                // Copied into a final local so the lambda captures this iteration's value.
                final int kind = index;
                test.then(Commands.literal(names[index]).executes(context -> {
                        ServerPlayer player = EntityArgument.getPlayer(context, "player");
                        boolean done = HorrorServer.manifest(player, kind);
                        if (done) {
                                context.getSource().sendSuccess(() -> Component.literal("Событие отправлено: " + names[kind] + " → " + player.getGameProfile().getName()), true);
                        } else {
                                context.getSource().sendFailure(Component.literal("Игрок отключил события, недоступен или нет подходящего места для силуэта."));
                        }
                        return done ? 1 : 0;
                        }));
        }
        // Echo goes through its own server call instead of manifest.
        test.then(Commands.literal("echo")
                .executes(context -> HorrorServer.echo(EntityArgument.getPlayer(context, "player")) ? 1 : 0));
        root.then(Commands.literal("adminstatus").requires(stack -> stack.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                var data = HorrorData.get(context.getSource().getServer());
                context.getSource().sendSuccess(() -> Component.literal("Herobrine: paused=" + data.paused + ", enabled="
                        + HorrorConfig.enabled.get() + ", optedOut=" + data.disabled.size()), false);
                return 1;
        }));
        // Test commands take the form /herobrine test <player> <event> and need gamemaster
        // permission.
        root.then(Commands.literal("test").requires(stack -> stack.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(test));
        event.getDispatcher().register(root);
    }
}
