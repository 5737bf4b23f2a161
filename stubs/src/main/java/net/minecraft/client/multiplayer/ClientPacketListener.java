// Stand-in for Minecraft's ClientPacketListener (host, not available here): the local player's connection to the
// integrated server in this process: commands, the command tree it may use, and payloads to the server's handlers.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    /** Host side: the server end of this connection. */
    public final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) { this.player = player; }

    private CommandSourceStack source() {
        return new CommandSourceStack(player.server, player, player.server.getProfilePermissions(player.getGameProfile()));
    }

    /** The server's command tree as far as this player may use it, as the server sends it. */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        CommandDispatcher<CommandSourceStack> tree = new CommandDispatcher<>();
        for (var node : player.server.getCommands().getDispatcher().getRoot().getChildren())
            if (node.canUse(source())) tree.getRoot().addChild(node);
        return tree;
    }

    /**
     * Runs the command on the server at once, instead of sending a packet.
     */
    public void sendCommand(String command) { player.server.getCommands().performPrefixedCommand(source(), command); }

    /** Host side: while the client handles a tick or input, what it sends waits here for the server (see host.Client). */
    public static java.util.List<Runnable> pending;

    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload) {
        if (pending != null) {
            pending.add(() -> send(payload));
            return;
        }
        // Calls the server's handler directly, on this thread, with what PacketDistributor.travel
        // returns, instead of sending a packet.
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.toServer(payload.type().id());
        CustomPacketPayload copy = PacketDistributor.travel(payload, entry);
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(copy, () -> player);
    }
}
