// Stand-in for Minecraft's ServerPlayer (host, not available here): only what this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }
}
