// Stand-in for Minecraft's ServerData (host, not available here): a server entry's name and address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String name, ip;
    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
    }

    public enum Type { OTHER }
}
