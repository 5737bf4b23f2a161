// Stand-in for Minecraft's ServerPlayer (host, not available here): only what this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }
    private final ServerStatsCounter stats = new ServerStatsCounter();
    public ServerStatsCounter getStats() { return stats; }

    @Override
    public void tick() {
        super.tick();
        stats.increment(this, Stats.CUSTOM.get(Stats.PLAY_TIME), 1);
    }

    private int containerCounter;

    /** Closes the open menu and opens the provider's; the extra data is written for the client's side of the menu. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        net.minecraft.network.RegistryFriendlyByteBuf data = new net.minecraft.network.RegistryFriendlyByteBuf();
        extraData.accept(data);
        // Only the open-screen payload goes out here; Minecraft also sets up the menu's slot
        // syncing and posts the container-open event.
        containerMenu = menu;
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(this, new net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload(
                menu.containerId, menu.getType(), provider.getDisplayName(), io.netty.buffer.ByteBufUtil.getBytes(data)));
        return java.util.OptionalInt.of(menu.containerId);
    }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }
}
