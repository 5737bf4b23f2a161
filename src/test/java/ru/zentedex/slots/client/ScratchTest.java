package ru.zentedex.slots.client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestHost;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;

class ScratchTest {
    @TempDir Path dir;
    TestHost host;

    String click(int w, int h, double x, double y) {
        Ui.Fit f = Ui.fit(427, 240, w, h);
        return host.run("click " + (f.x() + (x + .5) * f.s()) + " " + (f.y() + (y + .5) * f.s()));
    }

    @Test
    void scratch() {
        try (TestHost h = new TestHost(dir, Dist.CLIENT)) {
            host = h;
            while (SlotService.tuning() == null || ArcadeService.tuning() == null || CasinoService.boardScale() <= 0) Thread.onSpinWait();
            System.out.println(host.run("Alice tp 1000.5 64 1003.5", "/op Op", "Op tp 1000.5 64 1003.5", "Op give wsslots:slot_machine", "Op use 1000 64 1000",
                "/casino credits Alice add 10000", "Alice use 1000 64 1000", "tick 2", "screen"));
            System.out.println(click(320, 252, 20, 60));
            System.out.println(host.run("tick", "screen"));
            System.out.println(click(256, 252, 210, 135));
            System.out.println(host.run("key space", "tick 2", "screen"));
            for (int i = 0; i < 12; i++) System.out.println(host.run("tick 5", "screen").lines().filter(l -> !l.contains("gui.wsslots.") || l.contains("win")).toList());
            System.out.println(host.player("Alice").connection.sent.stream().filter(p -> p instanceof ru.zentedex.slots.network.UpdatePayload).reduce((a, b) -> b).get());
        }
    }
}
