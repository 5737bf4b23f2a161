// Stand-in for Minecraft's GameProfileArgument (host, not available here): resolves names against the server's known players.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

public class GameProfileArgument implements ArgumentType<String> {
    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String player = ctx.getArgument(name, String.class);
        GameProfile profile = ctx.getSource().getServer().profileByName(player);
        if (profile == null) throw new CommandSyntaxException("Unknown player");
        return List.of(profile);
    }

    /**
     * Only a plain name is read here; the game also accepts selectors that match online players.
     */
    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
