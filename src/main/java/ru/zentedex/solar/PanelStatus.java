/*
 * Server-to-client snapshot of one panel: its tier, rate, stored energy, capacity, grid connection
 * and an open flag. Unlike the menu's 16-bit data slots, the numbers travel as full doubles.
 */
package ru.zentedex.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record PanelStatus(
        BlockPos pos,
        int tier,
        double rate,
        double stored,
        double max,
        boolean grid,
        boolean open
) implements CustomPacketPayload {
    public static final Type<PanelStatus> TYPE = new Type<>(SolarMod.id("status"));
    public static final StreamCodec<FriendlyByteBuf, PanelStatus> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeBlockPos(p.pos);
                // Tier is sent as a VarInt, so values from 0 to 127 take a single byte.
                b.writeVarInt(p.tier);
                b.writeDouble(p.rate);
                b.writeDouble(p.stored);
                b.writeDouble(p.max);
                b.writeBoolean(p.grid);
                b.writeBoolean(p.open);
            },
            b -> new PanelStatus(
                    b.readBlockPos(),
                    b.readVarInt(),
                    b.readDouble(),
                    b.readDouble(),
                    b.readDouble(),
                    b.readBoolean(),
                    b.readBoolean()
            )
    );

    public Type<PanelStatus> type() {
        return TYPE;
    }

    /**
     * Builds the snapshot from the entity's current state and sends it to this one player only.
     * PanelQuery passes open = false.
     */
    static void send(ServerPlayer player, SolarEntity entity, boolean open) {
        PacketDistributor.sendToPlayer(
                player,
                new PanelStatus(
                        entity.getBlockPos(),
                        ((SolarBlock) entity.getBlockState().getBlock()).tier,
                        entity.rate,
                        entity.stored,
                        entity.capacity(),
                        entity.node.getGrid() != null,
                        open
                )
        );
    }
}
