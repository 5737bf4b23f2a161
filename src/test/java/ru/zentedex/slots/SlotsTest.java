package ru.zentedex.slots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestHost;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;

class SlotsTest {
    @TempDir Path dir;
    TestHost host;

    @BeforeEach
    void start() { host = new TestHost(dir); }

    @AfterEach
    void stop() { host.close(); }

    @Test
    void smoke() throws Exception {
        long t0 = System.currentTimeMillis();
        while (SlotService.tuning() == null || ArcadeService.tuning() == null || CasinoService.boardScale() == 0) Thread.sleep(50);
        System.out.println("calibrated in " + (System.currentTimeMillis() - t0));
        System.out.println(host.run("/slots stats", "Alice /balance", "/casino stats"));
    }
}
