// Stand-in for Minecraft's EntityArgument (host, not available here): a player named among the server's online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(ctx.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) { return reader.readUnquotedString(); }
}
