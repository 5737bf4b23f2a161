/*
 * Registers the /slots command tree with three branches. The top branch is open to any source and
 * lists the stored leaderboard. The stats branch, for game masters, prints calibration figures for
 * each game and ante combination, then the jackpot settings and the spin and turnover counters.
 * The house branch, for game masters, switches a slot machine block entity between server-paid and
 * owner-paid mode. The top and stats branches read CasinoData, SlotService and SlotsConfig when
 * they run, so their output reflects the current world and config. Handlers return 1 on success
 * and 0 when nothing could be shown or changed.
 */
package ru.zentedex.slots;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import ru.zentedex.slots.block.SlotMachineBlockEntity;
import ru.zentedex.slots.game.CasinoData;
import ru.zentedex.slots.game.SlotMath;
import ru.zentedex.slots.game.SlotService;

final class SlotsCommand {

    /**
     * Each name's array index is passed as the game number to tuning.of, so the order here must
     * follow the numbering SlotService uses.
     */
    private static final String[] GAMES = {"sky", "pearl"};

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("slots")
                .then(Commands.literal("top").executes(context -> {
                    CasinoData data = CasinoData.get(context.getSource().getServer());
                    context.getSource().sendSuccess(() -> Component.translatable("message.wsslots.top_header"), false);
                    // Places start at 1, and entries print in the order CasinoData keeps them.
                    int place = 1;
                    for (CasinoData.Win win : data.top) {
                        // The counter is copied into a fresh local because the message lambda may
                        // only capture effectively final variables, and place changes on every
                        // pass.
                        int at = place++;
                        context.getSource().sendSuccess(
                                () -> Component.literal(at + ". " + win.name() + " — " + win.amount()
                                        + " (x" + win.ratio() + ")"), false);
                    }
                    // The header has already gone out, so an empty board shows the header followed
                    // by the empty-list message.
                    if (data.top.isEmpty()) {
                        context.getSource().sendSuccess(
                                () -> Component.translatable("message.wsslots.top_empty"), false);
                    }
                    return 1;
                }))
                .then(Commands.literal("stats").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                    SlotService.Tuning tuning = SlotService.tuning();
                    // A null tuning means calibration has produced no figures yet, so the command
                    // says so and returns 0 instead of printing.
                    if (tuning == null) {
                        context.getSource().sendSuccess(
                                () -> Component.translatable("message.wsslots.calibrating"), false);
                        return 0;
                    }
                    for (int game = 0; game < GAMES.length; game++) {
                        // extra 0 is the plain game and 1 the ante variant, which gives four lines
                        // for the two games.
                        for (int extra = 0; extra < 2; extra++) {
                            boolean ante = extra == 1;
                            SlotService.GameTuning variant = tuning.of(game, ante);
                            SlotMath.Calibration cal = variant.calibration();
                            // Each RTP part is multiplied by the variant's scale. The buy price
                            // appears only without ante and is buyValue times scale divided by the
                            // target RTP, in bets: buyValue 90 at scale 1.0 and RTP 0.9 prints
                            // 100.0 bets. The trigger rate is shown as one in 1/rate spins, so
                            // 0.005 prints 1/200.
                            String line = String.format(
                                    "%s%s: scale %.4f | base %.3f, pick %.3f, free spins %.3f | hit %.1f%%"
                                            + ", free spins 1/%.0f%s",
                                    GAMES[game], ante ? " +ante" : "", variant.scale(),
                                    cal.baseRtp() * variant.scale(), cal.pickRtp() * variant.scale(),
                                    cal.fsRtp() * variant.scale(), cal.hitRate() * 100, 1 / cal.triggerRate(),
                                    ante ? "" : String.format(", buy %.1f bets",
                                            cal.buyValue() * variant.scale() / tuning.rtp()));
                            context.getSource().sendSuccess(() -> Component.literal(line), false);
                        }
                    }
                    double share = SlotsConfig.jackpotShare();
                    CasinoData data = CasinoData.get(context.getSource().getServer());
                    context.getSource().sendSuccess(
                            () -> Component.literal(String.format(
                                    "RTP %.1f%% (%s), jackpot share %.2f%%, pools %d / %d / %d",
                                    tuning.rtp() * 100, tuning.volatility(), share * 100,
                                    (long) data.pools[0], (long) data.pools[1], (long) data.pools[2])), false);
                    long in = SlotService.WAGERED.get();
                    long out = SlotService.PAID.get();
                    // With nothing wagered yet, the payout is shown as a dash instead of dividing
                    // by zero.
                    String payout = in > 0 ? String.format("%.2f%%", 100.0 * out / in) : "-";
                    context.getSource().sendSuccess(
                            () -> Component.translatable("message.wsslots.stats",
                                    SlotService.SPINS.get(), in, out, payout), false);
                    return 1;
                }))
                .then(Commands.literal("house").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> house(context.getSource(),
                                        BlockPosArgument.getLoadedBlockPos(context, "pos"), true))
                                .then(Commands.argument("server", BoolArgumentType.bool())
                                        .executes(context -> house(context.getSource(),
                                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                                BoolArgumentType.getBool(context, "server")))))));
    }

    private static int house(CommandSourceStack source, BlockPos pos, boolean server) {
        // Any block without a SlotMachineBlockEntity, air included, gets a failure message and
        // result 0.
        if (!(source.getLevel().getBlockEntity(pos) instanceof SlotMachineBlockEntity machine)) {
            source.sendFailure(Component.translatable("message.wsslots.not_machine"));
            return 0;
        }
        machine.setHouse(server);
        // The true flag also broadcasts the change to other operators. An empty owner name is
        // shown as a dash, next to the machine's bank.
        source.sendSuccess(() -> Component.translatable(
                server ? "message.wsslots.house_on" : "message.wsslots.house_off",
                machine.ownerName().isEmpty() ? "-" : machine.ownerName(), machine.bank()), true);
        return 1;
    }

    private SlotsCommand() {}
}
