// Stand-in for Minecraft's PlayerList (host, not available here): the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    /**
     * overlay is ignored, unlike Minecraft, which shows such messages on the action bar.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }
}
