// Stand-in for Minecraft's LocalPlayer (host, not available here): this client's player, its connection and its movement input.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    /** The movement keys held, read each tick. */
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level, connection.player.getGameProfile());
        this.connection = connection;
    }

    /** The client shares the integrated server's player here, so there is no position to send. */
    private void sendPosition() {}

    /**
     * Asks the server player directly; the game's uses the level the server sends.
     */
    @Override public boolean hasPermissions(int level) { return connection.player.hasPermissions(level); }

    /** Closes the menu here and, as the close packet would, on the server. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        connection.player.closeContainer();
    }
}
