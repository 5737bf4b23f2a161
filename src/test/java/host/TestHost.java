/*
 * Wraps a Launcher for tests. The constructor loads mods for the chosen side and then starts the
 * server. run feeds command lines through the launcher and joins their output. restart stops by
 * sending the same stop line, then starts again on the same folder without loading mods a second
 * time. close stops the server only when the launcher still holds one.
 */
package host;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/** The tests' fixture: the launcher on a world folder, driven with the launcher's own verbs. */
public final class TestHost implements AutoCloseable {
    public final Launcher launcher;

    /** The launcher's start for this dist: the dedicated server, or with Dist.CLIENT the client beside the integrated server (--client). */
    public TestHost(Path dir, Dist dist) {
        launcher = new Launcher(dir);
        // Mods are loaded once, before the first start; restart calls only startServer again.
        launcher.loadMods(dist);
        launcher.startServer();
    }

    /** Runs the lines and returns all that came back. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Outputs are joined with no separator, so tests search the whole string with contains.
        for (String line : lines) out.append(launcher.run(line));
        return out.toString();
    }

    public MinecraftServer server() { return launcher.server; }

    public ServerPlayer player(String name) { return launcher.player(name); }

    /** Stops the server, saving the world, and starts it again on the same folder. */
    public String restart() {
        // The returned text is what the stop line printed while the world was saved.
        String out = run("stop");
        launcher.startServer();
        return out;
    }

    @Override
    public void close() {
        if (launcher.server != null) launcher.stopServer();
    }
}
