// Stand-in for Minecraft's Options (host, not available here): the key mappings, saved to options.txt in the game folder.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public KeyMapping[] keyMappings = {keyInventory};
    /** F1: the in-game GUI hidden. */
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }

    public void save() {
        StringBuilder out = new StringBuilder();
        for (KeyMapping k : keyMappings) {
            out.append("key_").append(k.getName()).append(':').append(k.getKey().getName());
            if (k.getKeyModifier() != KeyModifier.NONE) out.append(':').append(k.getKeyModifier());
            out.append('\n');
        }
        // Only key lines are written, and a failed write throws, where Minecraft saves every
        // option and logs the failure.
        try {
            Files.writeString(Minecraft.getInstance().gameDirectory.toPath().resolve("options.txt"), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
