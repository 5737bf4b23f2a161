// Stand-in for Iris (host, not available here): its config, read from the game folder; reloading shaders is drawing
// and does nothing.
package net.irisshaders.iris;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.irisshaders.iris.config.IrisConfig;
import net.minecraft.client.Minecraft;

public final class Iris {
    private Iris() {}

    public static IrisConfig getIrisConfig() {
        try {
            // Builds a new config on each call, where Iris hands back one shared instance.
            return new IrisConfig(Minecraft.getInstance().gameDirectory.toPath().resolve("config/iris.properties"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void reload() {}
}
