// Stand-in for Minecraft's client (host, not available here): the local player, level, options, font, screen and
// overlay of the one client this process runs beside its integrated server; the window does nothing.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    /** Host side: the GUI size of a 1280×720 window at GUI scale 3. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    /** Made after the mods are constructed, as the game does. */
    public Options options;
    public final Font font = new Font();
    public Screen screen;
    public File gameDirectory;
    private Overlay overlay;
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public Overlay getOverlay() { return overlay; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    /** The client's main thread is this thread, so the work runs at once. */
    public void execute(Runnable work) { work.run(); }

    /** Closes the open screen and inits the new one; with no screen and no world, the title screen opens. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Esc in the world: the pause menu, or the bare pause screen with pauseOnly (F3+Esc). */
    public void pauseGame(boolean pauseOnly) {
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }
}
