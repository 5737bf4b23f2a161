/*
 * Appends one tab-separated line per casino event to a file named for the current local date under
 * the game directory's logs folder. The open writer and its date are static state shared by all
 * callers and guarded by the class lock; a date change closes the old file and opens the next
 * day's. I/O failures are logged as warnings, not thrown.
 */
package ru.zentedex.slots.casino;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import ru.zentedex.slots.WsSlots;

/**
 * Server-side audit of casino events. Each event is appended to a daily log file in the game's logs directory.
 */
public final class Audit {
    private static Writer writer;
    private static LocalDate day;

    /** Records one audited event for the player, together with the given balance. */
    public static synchronized void log(ServerPlayer player, String event, String details, long balance) {
        try {
            LocalDate today = LocalDate.now();
            // Opens the file lazily on the first call and again whenever the date differs from the
            // writer's, so events after midnight go to the new day's file.
            if (writer == null || !today.equals(day)) {
                if (writer != null) {
                    writer.close();
                }
                Path dir = FMLPaths.GAMEDIR.get().resolve("logs");
                Files.createDirectories(dir);
                // APPEND keeps lines already written to today's file, for example before a server
                // restart.
                writer = Files.newBufferedWriter(dir.resolve("wsslots-audit-" + today + ".log"), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                day = today;
            }
            writer.write(LocalTime.now().truncatedTo(ChronoUnit.SECONDS)
                    + "\t" + player.getGameProfile().getName() + '\t' + player.getUUID()
                    + '\t' + event + '\t' + details + "\tbalance=" + balance + '\n');
            // Flushing after each line puts every event in the file before the call returns.
            writer.flush();
        } catch (IOException e) {
            WsSlots.LOGGER.warn("Could not write the casino audit log", e);
        }
    }

    private Audit() {
    }
}
