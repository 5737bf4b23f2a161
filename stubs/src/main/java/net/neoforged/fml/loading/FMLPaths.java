// Stand-in for NeoForge's FMLPaths (host, not available here): the game folder and its config folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    /** Host side: the game folder, set by the launcher. */
    public static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** The folder, made if missing, as the loader does at start. */
    public Path get() {
        try {
            // Relative when gameDir is; NeoForge's paths are absolute.
            return Files.createDirectories(gameDir.resolve(relative));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
