// Stand-in for Minecraft's CommandSourceStack (host, not available here): who runs a command, with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission) {
        this.server = server;
        this.player = player;
        this.permission = permission;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return player; }
    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }
    public boolean hasPermission(int level) { return permission >= level; }
    public String getTextName() { return player != null ? player.getScoreboardName() : "Server"; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** To the source; a broadcast also goes to the other operators online, as [name: message]. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        sendSystemMessage(text);
        // No game rule is checked here; the game broadcasts only while sendCommandFeedback is on,
        // and logs such messages to the console.
        if (broadcast)
            for (ServerPlayer op : server.getPlayerList().getPlayers())
                if (op != player && server.getProfilePermissions(op.getGameProfile()) > Commands.LEVEL_ALL)
                    op.sendSystemMessage(Component.literal("[" + getTextName() + ": " + text.getString() + "]"));
    }
    public void sendFailure(Component message) { sendSystemMessage(message); }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.console.add(message.getString());
    }
}
