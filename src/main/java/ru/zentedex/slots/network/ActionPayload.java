/*
 * Carries a player's requested action from client to server as three ints and routes it to the
 * casino, arcade or slot service by the range of its action code. The handler is registered for
 * client-to-server play in SlotPayloads, and the codec must list fields in the same order as the
 * record's constructor.
 */
package ru.zentedex.slots.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;

public record ActionPayload(int action, int arg, int arg2) implements CustomPacketPayload {
    public static final Type<ActionPayload> TYPE = new Type<>(WsSlots.id("action"));

    /**
     * The three fields are written and read as variable-length ints in the order action, arg,
     * arg2, so both sides must share this layout.
     */
    public static final StreamCodec<ByteBuf, ActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ActionPayload::action,
            ByteBufCodecs.VAR_INT, ActionPayload::arg,
            ByteBufCodecs.VAR_INT, ActionPayload::arg2,
            ActionPayload::new);

    /** Two-int convenience. */
    public ActionPayload(int action, int arg) {
        // arg2 becomes 0, which is harmless outside casino actions because only the casino branch
        // reads arg2.
        this(action, arg, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ActionPayload payload, IPayloadContext context) {
        // The handler defers routing to the main game thread, and it drops packets that have no
        // server player.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Ranges are tested from the top down: an action of 20 or more but below FIRST_ACTION
            // goes to ArcadeService, and 19 or any negative code falls through to SlotService.
            if (payload.action() >= CasinoService.FIRST_ACTION) {
                CasinoService.handle(player, payload.action(), payload.arg(), payload.arg2());
            } else if (payload.action() >= 20) {
                ArcadeService.handle(player, payload.action(), payload.arg());
            } else {
                SlotService.handle(player, payload.action(), payload.arg());
            }
        });
    }
}
