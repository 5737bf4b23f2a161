/*
 * Network payload that carries every claim, spawn zone included, plus the owners who trust the
 * receiving player, from server to client. The codec writes a count and the claims, then a count
 * and the UUIDs, and the reader takes them back in that same order. send builds one payload per
 * player because the trusted set depends on the receiver.
 */
package ru.zentedex.claims;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server → client: all claims and who trusts the receiver. */
public record ClaimsSync(List<Claim> claims, Set<UUID> trustedBy) implements CustomPacketPayload {

    public static final Type<ClaimsSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zentedex_claims", "sync"));

    public static final StreamCodec<FriendlyByteBuf, ClaimsSync> CODEC = StreamCodec.of(
            (buf, msg) -> {
                // Claims go through Claim.write here and Claim.read below, and the two must stay
                // symmetric.
                buf.writeVarInt(msg.claims.size());
                for (Claim c : msg.claims) {
                    c.write(buf);
                }
                buf.writeVarInt(msg.trustedBy.size());
                for (UUID u : msg.trustedBy) {
                    buf.writeUUID(u);
                }
            },
            buf -> {
                int n = buf.readVarInt();
                ArrayList<Claim> claims = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    claims.add(Claim.read(buf));
                }
                int t = buf.readVarInt();
                HashSet<UUID> trusted = new HashSet<>(t);
                for (int i = 0; i < t; i++) {
                    trusted.add(buf.readUUID());
                }
                return new ClaimsSync(claims, trusted);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void send(ServerPlayer player) {
        ClaimData data = ClaimData.get(player.server);
        // A connection without this channel gets nothing, so only clients that registered the
        // payload receive it.
        if (player.connection.hasChannel(TYPE)) {
            PacketDistributor.sendToPlayer(player,
                    new ClaimsSync(data.all(), data.ownersTrusting(player.getUUID())));
        }
    }

    public static void sendAll(MinecraftServer server) {
        // Each player gets a separate payload built from the current data.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            send(p);
        }
    }
}
