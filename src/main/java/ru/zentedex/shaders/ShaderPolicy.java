/*
 * Applies a shader rule at most once per rule id. It validates the rule, returns early if the
 * marker file already holds the id, and checks the pack's SHA-512 against the rule. It then copies
 * iris.properties to a timestamped backup, activates the pack through the adapter and records the
 * id in the marker. If activation or the marker write fails, it restores the previous pack and
 * enabled state, restores or deletes iris.properties, and rethrows.
 */
package ru.zentedex.shaders;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;

/** Applies the configured shader pack once while preserving a local backup of prior settings. */
public final class ShaderPolicy {
    public record Rule(String id, String filename, String sha512) {}
    public interface Adapter { String selected(); boolean enabled(); void activate(String filename, boolean enabled) throws Exception; }

    public static boolean apply(Path gameDirectory, Rule rule, Adapter iris) throws Exception {
        // The id must be 1 to 100 characters from letters, digits, dot, underscore and hyphen. The
        // filename must be a bare name with no directory part and no backslash, ending in .zip,
        // and the hash must be 128 lowercase hex digits.
        if (rule.id() == null || !rule.id().matches("[a-zA-Z0-9._-]{1,100}")
                || rule.filename() == null || !Path.of(rule.filename()).getFileName().toString().equals(rule.filename())
                || rule.filename().contains("\\") || !rule.filename().endsWith(".zip")
                || !rule.sha512().matches("[a-f0-9]{128}")) throw new IllegalArgumentException("Invalid shader policy");
        Path config = gameDirectory.resolve("config/zentedex");
        Path marker = config.resolve("shader-default.applied");
        // strip discards the trailing newline written below. A different id causes the rule to be
        // applied again.
        if (Files.exists(marker) && Files.readString(marker).strip().equals(rule.id())) return false;
        Path source = gameDirectory.resolve("shaderpacks").resolve(rule.filename());
        if (!Files.isRegularFile(source)) throw new IOException("Shaderpack not downloaded");
        // HexFormat.of() produces lowercase hex, which matches the lowercase pattern required of
        // the rule's hash.
        String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(source)));
        if (!digest.equals(rule.sha512())) throw new IOException("Shaderpack hash mismatch");
        Files.createDirectories(config);
        Path irisSettings = gameDirectory.resolve("config/iris.properties");
        // A null here means the file did not exist, so a rollback deletes whatever activation
        // created.
        byte[] backup = Files.exists(irisSettings) ? Files.readAllBytes(irisSettings) : null;
        String previousPack = iris.selected();
        boolean previousEnabled = iris.enabled();
        if (backup != null) {
            Path history = config.resolve("shader-backups");
            Files.createDirectories(history);
            // Colons in the ISO-8601 timestamp are replaced to keep the name valid on more file
            // systems. CREATE_NEW fails on a name clash before the try, so nothing has been
            // changed yet.
            Files.write(history.resolve("iris-" + Instant.now().toString().replace(':', '-') + ".properties"), backup, StandardOpenOption.CREATE_NEW);
        }
        try {
            // Activation is skipped when this pack is already selected and enabled, but the marker
            // is still written.
            if (!rule.filename().equals(previousPack) || !previousEnabled) iris.activate(rule.filename(), true);
            // The id is written to a temporary file and then moved over the marker, so a crash
            // never leaves a partly written marker.
            Path temporary = marker.resolveSibling(marker.getFileName() + ".tmp");
            Files.writeString(temporary, rule.id() + "\n");
            Files.move(temporary, marker, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception exception) {
            // A rollback failure is attached to the original exception instead of replacing it.
            try { iris.activate(previousPack, previousEnabled); } catch (Exception rollback) { exception.addSuppressed(rollback); }
            if (backup != null) Files.write(irisSettings, backup); else Files.deleteIfExists(irisSettings);
            throw exception;
        }
    }
    /**
     * The class is only a holder for the static apply method and is never instantiated.
     */
    private ShaderPolicy() {}
}
