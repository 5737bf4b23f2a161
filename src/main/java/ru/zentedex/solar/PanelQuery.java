/*
 * Client-to-server request for a panel's status. The payload holds only a block position, and the
 * server answers with a PanelStatus when the request passes a per-player rate limit and the
 * position checks.
 */
package ru.zentedex.solar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record PanelQuery(BlockPos pos) implements CustomPacketPayload {
    public static final Type<PanelQuery> TYPE = new Type<>(SolarMod.id("query"));
    public static final StreamCodec<FriendlyByteBuf, PanelQuery> CODEC = StreamCodec.of(
            (b, p) -> b.writeBlockPos(p.pos),
            b -> new PanelQuery(b.readBlockPos())
    );
    static final Map<UUID, Long> LAST = new HashMap<>();

    public Type<PanelQuery> type() {
        return TYPE;
    }

    static void handle(ServerPlayer player, PanelQuery query) {
        long now = player.serverLevel().getGameTime();
        // Rate limit: ignore queries arriving less than 10 ticks after the previous one
        Long prev = LAST.put(player.getUUID(), now);
        // The time is recorded before the check, so every arrival restarts the window: queries
        // sent every 5 ticks are all dropped after the first.
        if (prev != null && now - prev < 10) return;
        // Dropped without reply beyond 8 blocks, in an unloaded chunk, or when no SolarEntity is
        // there. The chunk check runs before the block entity lookup.
        if (
                player.distanceToSqr(Vec3.atCenterOf(query.pos)) > 64
                        || !player.serverLevel().hasChunkAt(query.pos)
                        || !(player.serverLevel().getBlockEntity(query.pos) instanceof SolarEntity entity)
        )
            return;
        PanelStatus.send(player, entity, false);
    }
}
