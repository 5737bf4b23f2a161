// Stand-in for Minecraft's ConnectScreen (host, not available here): records where it was asked to connect and does not dial.
package net.minecraft.client.gui.screens;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    /** Host side: the address asked for. */
    public final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay, TransferState transfer) {
        minecraft.setScreen(new ConnectScreen(parent, address));
        LogUtils.getLogger().info("Connecting to {}, {}", address.getHost(), address.getPort());
    }

    /**
     * Esc closes this stub back to its parent, whereas Minecraft's ConnectScreen refuses Esc.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
}
