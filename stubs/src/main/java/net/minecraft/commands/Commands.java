// Stand-in for Minecraft's Commands (host, not available here): the server's dispatcher, with the vanilla /op.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_ALL = 0, LEVEL_MODERATORS = 1, LEVEL_GAMEMASTERS = 2, LEVEL_ADMINS = 3, LEVEL_OWNERS = 4;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("op").requires(s -> s.hasPermission(LEVEL_ADMINS))
                .then(argument("targets", GameProfileArgument.gameProfile()).executes(c -> {
                    var profiles = GameProfileArgument.getGameProfiles(c, "targets");
                    profiles.forEach(p -> {
                        c.getSource().getServer().op(p);
                        c.getSource().sendSuccess(() -> Component.literal("Made " + p.getName() + " a server operator"), true);
                    });
                    return profiles.size();
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs "/command" or "command" for the source; a syntax error is told to the source, as the game does. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
