/*
 * Common setup for the client tests: the host runs as a client, an operator places a slot machine
 * at AT, and the test's own player stands beside it. Before each test it waits until slot, arcade
 * and board calibration are all ready. Helpers turn canvas coordinates into window clicks through
 * the screen's fit, and read the session and the update payloads the server sent.
 */
package ru.zentedex.slots.client;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import host.HostTest;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.network.UpdatePayload;

/**
 * The client tests' start: --client with the calibrated slots, a house casino at AT and the local player beside it. Each
 * test has a player of its own, since the server keeps a player's spin cooldown across the runs of one process.
 */
abstract class CasinoClient extends HostTest {
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    static final BlockPos AT = new BlockPos(1000, 64, 1000);
    /**
     * Shared across all instances, so each test instance gets the next name: Player1, Player2 and
     * so on.
     */
    private static int players;
    final String me = "Player" + ++players;

    @BeforeEach
    void start() {
        // The operator places the machine at AT, three blocks from where the test's player stands,
        // and a tick lets the placement take effect.
        host.run(me + " tp 1000.5 64 1003.5", "Op tp 1000.5 64 1005.5", "/op Op", "Op give wsslots:slot_machine", "Op use 1000 64 1000", "tick");
        while (SlotService.tuning() == null || ArcadeService.tuning() == null || CasinoService.boardScale() <= 0) Thread.onSpinWait();
    }

    /** The local player right-clicks the casino with these credits; its screen opens. */
    ServerPlayer open(long credits) {
        host.run("/casino credits " + me + " add " + credits, me + " use 1000 64 1000");
        return host.player(me);
    }

    /** Where the screen's fit puts (x, y) of the open screen's w×h canvas in the window. */
    static String at(int w, int h, double x, double y) {
        Ui.Fit fit = Ui.fit(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, w, h);
        // The .5 aims at the centre of a canvas pixel. For example, with a scale of 2 and offset
        // (10, 20), canvas point (0, 0) maps to 11 21.
        return (fit.x() + (x + .5) * fit.s()) + " " + (fit.y() + (y + .5) * fit.s());
    }

    String click(int w, int h, double x, double y) { return host.run("click " + at(w, h, x, y)); }

    String screen() { return host.run("screen"); }

    /** The states the server sent the local player. */
    List<CompoundTag> replies() {
        // Only UpdatePayload states, in the order they were sent, so getLast is the newest.
        return host.player(me).connection.sent.stream().filter(UpdatePayload.class::isInstance).map(u -> ((UpdatePayload) u).data()).toList();
    }

    CompoundTag reply() { return replies().getLast(); }

    long credits() { return SlotService.session(host.player(me)).getLong("credits"); }
}
