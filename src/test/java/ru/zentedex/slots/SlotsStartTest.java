/*
 * Checks calibration at start-up and after a server config change, reading of the versioned cases
 * file, and the admin audit log. Ordering by method name runs the calibration test first, so it
 * sees this JVM's first server before tuning is ready. It waits for calibration by spinning on
 * SlotService.tuning(), which is null until calibration finishes. The audit test reads the per-day
 * log file that admin credit changes append to.
 */
package ru.zentedex.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import host.HostTest;
import ru.zentedex.slots.casino.CaseCatalog;
import ru.zentedex.slots.game.SlotService;

/** The first test sees the start of this JVM's first server, before calibration has finished. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SlotsStartTest extends HostTest {

    Path serverConfig() { return dir.resolve("world/serverconfig/wsslots-server.toml"); }

    @Test
    void calibrationRunsAtStartAndOnAConfigFileChangeWhichAlsoReadsTheCasesFile() throws IOException {
        // Tuning is still null at this point, so the stats command answers with the not-ready
        // message.
        assertTrue(host.run("/slots stats").contains("Казино ещё настраивается"));
        while (SlotService.tuning() == null) Thread.onSpinWait();
        String stats = host.run("/slots stats");
        assertTrue(stats.contains("sky: scale") && stats.contains("pearl +ante: scale") && stats.contains("RTP 94.0% (MEDIUM)"), stats);
        Path cases = dir.resolve("config/wsslots-cases.json");
        assertTrue(Files.readString(cases).contains("\"format\": 2"));

        // One valid item and two invalid ones; the invalid items are skipped and named in the
        // reload report instead of failing the whole file.
        Files.writeString(cases, """
                {"format": 2, "cases": [{"id": "mine", "nameRu": "Шахта", "nameEn": "Mine", "price": 30, "items": [
                  {"item": "minecraft:emerald", "count": 2, "value": 20, "weight": 1},
                  {"item": "mod:nope", "value": 5, "weight": 1}, {"item": "minecraft:diamond[nope=1]", "value": 5, "weight": 1}]}]}""");
        Files.writeString(serverConfig(), Files.readString(serverConfig()).replace("rtp = 0.94", "rtp = 0.9"));
        // A single tick is enough for the config change to reload the cases, but recalibration to
        // the new RTP finishes later, hence the wait below.
        host.run("tick");
        assertEquals(List.of("mine"), CaseCatalog.cases().stream().map(CaseCatalog.Case::id).toList());
        while (SlotService.tuning().rtp() != 0.9) Thread.onSpinWait();
        assertEquals(30, CaseCatalog.cases().get(0).price());
        assertTrue(host.run("/casino reload").contains(
                "Casino cases: 1 cases, 1 upgrade targets, skipped (unknown item or bad components): mod:nope, minecraft:diamond[nope=1]"));

        // A format 1 file is backed up to a .v1.bak copy and replaced by the default set of 11
        // cases, with nothing skipped.
        Files.writeString(cases, "{\"format\": 1, \"cases\": []}");
        String defaults = host.run("/casino reload");
        assertTrue(defaults.contains("Casino cases: 11 cases") && !defaults.contains("minecraft:"), defaults);
        assertEquals("{\"format\": 1, \"cases\": []}", Files.readString(dir.resolve("config/wsslots-cases.json.v1.bak")));
        assertTrue(Files.readString(cases).contains("\"id\": \"daily_bronze\""));
        assertEquals("daily_bronze", CaseCatalog.cases().get(0).id());
    }

    @Test
    void theAuditLogKeepsEachChange() throws IOException {
        host.run("Alice tp 0 64 0", "/casino credits Alice add 1000", "/casino credits Alice take 300");
        // One log file per day, named by the local date.
        String audit = Files.readString(dir.resolve("logs/wsslots-audit-" + LocalDate.now() + ".log"));
        // Each line holds tab-separated fields and ends with the resulting balance: 1000 after add
        // 1000, then 700 after take 300.
        assertTrue(audit.contains("\tAlice\t" + host.player("Alice").getUUID() + "\tadmin\tadd 1000 by Server\tbalance=1000\n"), audit);
        assertTrue(audit.contains("\tadmin\ttake 300 by Server\tbalance=700\n"), audit);
    }
}
