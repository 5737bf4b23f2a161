// Stand-in for Minecraft's ServerAddress (host, not available here): host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String getHost, int getPort) {
    public static ServerAddress parseString(String text) {
        // A bad port throws here, unlike the game's.
        int colon = text.lastIndexOf(':');
        return colon < 0 ? new ServerAddress(text, 25565) : new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
    }
}
